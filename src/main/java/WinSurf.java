/*
 * Imports a DSAA text grid into a bCAD drawing. run asks for a file through MainFrame, and
 * loadFile parses it into the public Width, Height, range fields and dataArray. On success run
 * passes that array to bCAD.createMesh, and a MessageBox reports the outcome either way. loadFile
 * must succeed before dataArray or dumpArray can be used.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * WinSurf is the main class of a bCAD extension module that imports
 * a DSAA grid file and creates a mesh from it.
 */
public class WinSurf extends bCAD {

	private MainFrame mainfrm;

	public final static String header = "DSAA";
	public int Width, Height;
	public double xlo, xhi, ylo, yhi, zlo, zhi;
	/**
	 * Holds Width*Height vertices as consecutive x, y, z triples, row by row.
	 */
	public double dataArray[];

	/**
	 * A debug routine to dump the current coordinate values array
	 */
	public void dumpArray() {
		int idx = 0;
		for (int i=0; i<Width*Height; i++) {
			traceMessage("Line :" + dataArray[idx] + " " +
					dataArray[idx+1] + " " + dataArray[idx+2]);
			idx += 3;
		}
	}

	public long getVersion() {
		return 429396249L;
	}

	//
	// The module cannot be started on its own
	//
	public static void main(String args[]) {
		System.out.println("This program is an extension module for bCAD.");
		System.out.println("It will not run as a stand-alone application.");
	}

	/**
	 * Try to load the given filename as a DSAA grid file
	 * 
	 * @param filename the filename to try to import
	 * @return true if succesfull
	 */
	public boolean loadFile(String filename) {
		String line;
		DataInputStream stream;

		try {
			stream = new DataInputStream(new FileInputStream(filename));
			line = stream.readLine();
		} catch (IOException e) {
			traceMessage("IOException "+e);
			return false;
		}

		// An empty file has no first line and fails here as a bad header, as a blank first line does.
		StringTokenizer tokens = new StringTokenizer(line == null ? "" : line);
		// Only the first token of the first line is compared, so text after DSAA on that line is
		// ignored.
		if (!tokens.hasMoreTokens() || tokens.nextToken().compareTo(header) != 0) {
			traceMessage("Bad file header: '"+line+"'");
			return false;
		}

		// A missing token or non-numeric value in any of the four header lines lands in the catch
		// below and fails the load.
		try {
			line = stream.readLine();
			tokens = new StringTokenizer(line);
			Width = Integer.parseInt(tokens.nextToken());
			Height = Integer.parseInt(tokens.nextToken());

			//
			// Read the x, y and z ranges
			//

			line = stream.readLine();
			tokens = new StringTokenizer(line);
			xlo = (new Double(tokens.nextToken())).doubleValue();
			xhi = (new Double(tokens.nextToken())).doubleValue();

			line = stream.readLine();
			tokens = new StringTokenizer(line);
			ylo = (new Double(tokens.nextToken())).doubleValue();
			yhi = (new Double(tokens.nextToken())).doubleValue();

			line = stream.readLine();
			tokens = new StringTokenizer(line);
			zlo = (new Double(tokens.nextToken())).doubleValue();
			zhi = (new Double(tokens.nextToken())).doubleValue();
		} catch (Exception e) {
			traceMessage("Error reading data: "+e.toString());
			return false;
		}
		// Three doubles per grid node, so a 10 by 5 grid gives 150 entries.
		dataArray = new double[Width*Height*3];

		//
		// Read the rest of the file then
		//

		int idx = 0;
		// Each grid row of Width z values starts on a new line and may wrap onto further lines. A file
		// that ends before the last value fails the load.
		for (int i=0; i<Height; i++) {
			try {
				line = stream.readLine();
				tokens = new StringTokenizer(line);
			} catch (Exception e) {
				traceMessage("I/O error"+e);
				return false;
			}
			for (int l=0; l<Width; l++) {
				try {
					while (!tokens.hasMoreTokens())
						tokens = new StringTokenizer(stream.readLine());
					// x and y come from the column and row indexes, not from the file. For xlo 0,
					// xhi 10, Width 5, column l=0 gives 0 and l=4 gives 10.
					dataArray[idx] = xlo + (l * (xhi-xlo)/(Width-1));
					dataArray[idx+1] = ylo + (i * (yhi-ylo)/(Height-1));
					dataArray[idx+2] = (new Double(tokens.nextToken())).doubleValue();
				} catch (NumberFormatException e) {
					dataArray[idx] = 0.0;
					dataArray[idx+1] = 0.0;
					dataArray[idx+2] = 0.0;
				} catch (Exception e) {
					traceMessage("Error reading data: "+e.toString());
					return false;
				}
				idx += 3;
			}
		}
		traceMessage((Width*Height) + " vertices coordinates successfully loaded");

		return true;
	}

	/**
	 * The main entry point of the module. 
	 *
	 * @param handle This is bcad handle that is used to add the
	 * imported mesh to the drawing.
	 */
	public void bcadmain(long handle) {
		// Work runs on a fresh instance, so the fields loadFile sets belong to that instance, not
		// to the one bCAD called.
		new WinSurf().run(handle);
	}

	public void run(long handle) {

		mainfrm = new MainFrame(this);
		String name = mainfrm.run();

		if (name != null) {
			traceMessage("You selected "+name);
			// The user sees only a generic error; the cause was already written with traceMessage.
			if (!loadFile(name)) {
				(new MessageBox("Error", "Error loading file")).display();
			} else {
				// Receives the flat triple array together with the grid dimensions it was built
				// from.
				bCAD.createMesh(handle, dataArray, Width, Height);
				bCAD.fixState(handle, 0);
				(new MessageBox("Success", "Successfully imported file")).display();
			}
		} else {
			traceMessage("User cancelled");
		}
	}
}
