/*
 * Tests of the WinSurf module: the import as the host starts it, driving the real windows under a
 * display, then the rules of loadFile, dumpArray, the message box and main.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WinSurfTest {

	/**
	 * A grid with 3 columns and 2 rows: the header, the counts, the x, y and z ranges, then one
	 * line of z values per row, so nodes are spaced (10-0)/(3-1)=5 apart in x and (5-0)/(2-1)=5 in
	 * y.
	 */
	private static final String GRID = "DSAA\n3 2\n0 10\n0 5\n1 6\n1.5 2.5 3.5\n4 5 6\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit builds a new test instance for each test, so each test starts with an empty buffer
	 * that gathers all standard output, including the host's createMesh and fixState traces.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void captureOutput() {
		console = System.out;
		// Autoflush pushes each println into the buffer as soon as it is written, even from the
		// module's thread.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		// Without this, later tests and the runner would keep printing into a buffer that is no
		// longer read.
		System.setOut(console);
	}

	/**
	 * Each call makes a new file in the temporary folder, which the rule deletes after the test.
	 */
	private File write(String text) throws IOException {
		File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Polls 200 times at 50 ms, so it waits about ten seconds for a showing window of the type,
	 * and returns the first one Window.getWindows lists.
	 */
	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		for (int i=0; i<200; i++) {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getName() + " shown");
	}

	// Starts the module as the host does and picks the file in its dialog; null cancels it.
	private Thread importFile(File file) throws InterruptedException {
		// bcadmain blocks while its dialogs are open, so it runs on its own thread while this one
		// works the windows; the handle 1 comes back in the traced output.
		Thread host = new Thread(() -> new WinSurf().bcadmain(1));
		host.start();
		FileDialog dialog = showing(FileDialog.class);
		dialog.setDirectory(file == null ? null : file.getParent() + File.separator);
		dialog.setFile(file == null ? null : file.getName());
		// Hiding the modal dialog lets its show call return on the module's thread with the file
		// set here.
		dialog.setVisible(false);
		return host;
	}

	// Checks the shown message box, presses its OK button and waits for the module to end.
	private static void pressOK(Thread host, String title, String message) throws InterruptedException {
		MessageBox box = showing(MessageBox.class);
		assertEquals(title, box.getTitle());
		assertEquals(message, box.label.getText());
		// The event goes straight to the button, as a click would, with no real input needed.
		box.OK.dispatchEvent(new ActionEvent(box.OK, ActionEvent.ACTION_PERFORMED, "OK"));
		host.join(10000);
		// A module still running after ten seconds fails the test here.
		assertFalse(host.isAlive());
	}

	@Test
	public void importHandsTheGridToTheHost() throws Exception {
		pressOK(importFile(write(GRID)), "Success", "Successfully imported file");
		// The first node lies at (xlo, ylo), the last at (xhi, yhi), the others evenly between.
		String text = out.toString();
		// The z values pass through as given, not fitted to the range 1 to 6: the first row lies
		// at y=0, the second at y=5, and fixState follows the mesh.
		assertTrue(text, text.contains("createMesh handle 1: 3 x 2\n0.0 0.0 1.5\n5.0 0.0 2.5\n"
				+ "10.0 0.0 3.5\n0.0 5.0 4.0\n5.0 5.0 5.0\n10.0 5.0 6.0\nfixState handle 1: 0\n"));
	}

	@Test
	public void failedLoadShowsErrorAndCancelShowsNothing() throws Exception {
		pressOK(importFile(write("XYZ\n")), "Error", "Error loading file");
		assertFalse(out.toString().contains("createMesh"));

		Thread host = importFile(null);
		host.join(10000);
		assertFalse(host.isAlive());
		assertTrue(out.toString().contains("User cancelled"));
		// Cancelling only traces a message: no message box may be showing.
		for (Window window : Window.getWindows())
			assertFalse(window instanceof MessageBox && window.isShowing());
	}

	@Test
	public void loadFileReadsSizeRangesAndWrappedRows() throws Exception {
		WinSurf module = new WinSurf();
		assertTrue(module.loadFile(write(GRID).getPath()));
		assertEquals(3, module.Width);
		assertEquals(2, module.Height);
		assertArrayEquals(new double[] {0, 10, 0, 5, 1, 6},
				new double[] {module.xlo, module.xhi, module.ylo, module.yhi, module.zlo, module.zhi}, 0);
		// 3 x 2 nodes times three coordinates gives 18.
		assertEquals(18, module.dataArray.length);
		// A row may go on over further lines, with a blank line before the next row.
		WinSurf wrapped = new WinSurf();
		assertTrue(wrapped.loadFile(write(GRID.replace("2.5 3.5", "2.5\n3.5\n")).getPath()));
		// Equal arrays show that wrapping a row shifts no node.
		assertArrayEquals(module.dataArray, wrapped.dataArray, 0);
	}

	@Test
	public void loadFileRejectsBadFiles() throws Exception {
		WinSurf module = new WinSurf();
		// A wrong header, a missing file and a range that is not a number each fail.
		assertFalse(module.loadFile(write(GRID.replace("DSAA", "DSBB")).getPath()));
		assertFalse(module.loadFile(new File(folder.getRoot(), "missing.grd").getPath()));
		assertFalse(module.loadFile(write(GRID.replace("0 10", "0 ten")).getPath()));
		// Empty, or ending before a row or within one.
		assertFalse(module.loadFile(write("").getPath()));
		assertFalse(module.loadFile(write(GRID.replace("4 5 6\n", "")).getPath()));
		// Removing "5 6" leaves the last row as "4 " alone.
		assertFalse(module.loadFile(write(GRID.replace("5 6\n", "")).getPath()));
	}

	@Test
	public void loadFileZeroesANonNumericNode() throws Exception {
		WinSurf module = new WinSurf();
		assertTrue(module.loadFile(write(GRID.replace("2.5", "high")).getPath()));
		// Indices 3 to 5 are node 1's x, y and z, so the whole node is zeroed, not just its z.
		assertArrayEquals(new double[] {0, 0, 0}, Arrays.copyOfRange(module.dataArray, 3, 6), 0);
		// Index 8 is node 2's z, so the nodes after a bad one keep their places.
		assertEquals(3.5, module.dataArray[8], 0);
	}

	@Test
	public void dumpArrayTracesEachVertex() throws Exception {
		WinSurf module = new WinSurf();
		module.loadFile(write(GRID).getPath());
		// Drops what loadFile printed, so only dumpArray's lines are counted.
		out.reset();
		module.dumpArray();
		String lines[] = out.toString().split("\n");
		// One line per vertex, the last giving the last node.
		assertEquals(6, lines.length);
		assertEquals("Line :10.0 5.0 6.0", lines[5]);
	}

	@Test
	public void messageBoxEndsWhenClosed() throws Exception {
		MessageBox box = new MessageBox("Title", "Text");
		Thread shown = new Thread(box::display);
		shown.start();
		showing(MessageBox.class).dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
		shown.join(10000);
		assertFalse(shown.isAlive());
		// No longer displayable means the box was disposed as well as hidden.
		assertFalse(box.isDisplayable());
	}

	@Test
	public void mainSaysItIsAModule() {
		WinSurf.main(new String[0]);
		// main prints only these two lines and starts nothing.
		assertEquals("This program is an extension module for bCAD.\n"
				+ "It will not run as a stand-alone application.\n", out.toString());
	}
}
