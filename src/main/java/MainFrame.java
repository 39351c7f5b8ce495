/*
 * Hosts a fixed-size frame and a file dialog preset to the grid-file pattern; run shows the dialog
 * and returns the chosen full path.
 */
import java.awt.FileDialog;
import java.awt.Frame;

/**
 * This class is used to render the main frame in the extension.
 * It only hosts the file dialog used to select the grid file.
 */
class MainFrame extends Frame {

	private FileDialog fd;

	public MainFrame(WinSurf w) {
		super("Main frame");
		//
		// Create the file dialog, filtered on grid files
		//
		setResizable(false);
		resize(100, 100);
		fd = new FileDialog(this, "Select file");
		fd.setFile("*.grd");
	}

	public String run() {
		fd.show();
		// A null file name means the dialog was cancelled, so run returns null.
		if (fd.getFile() != null)
			return fd.getDirectory()+fd.getFile();
		return null;
	}
}
