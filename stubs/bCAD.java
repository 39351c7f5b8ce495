/*
 * A stand-in for bCAD, the CAD program that loads this module; the real host cannot be had here.
 * It holds only what the module calls, writes each call it gets to standard output, and its main
 * starts the module the way the host does.
 */

/**
 * The host's side of an extension module, as WinSurf uses it.
 */
public abstract class bCAD {

	public abstract long getVersion();

	public abstract void bcadmain(long handle);

	/**
	 * Writes a trace message as a line on standard output.
	 */
	public static void traceMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Receives a mesh of Width*Height vertices held as x, y, z triples.
	 */
	public static void createMesh(long handle, double vertices[], int width, int height) {
		System.out.println("createMesh handle " + handle + ": " + width + " x " + height);
		for (int i=0; i<width*height*3; i+=3)
			System.out.println(vertices[i] + " " + vertices[i+1] + " " + vertices[i+2]);
	}

	public static void fixState(long handle, int state) {
		System.out.println("fixState handle " + handle + ": " + state);
	}

	//
	// Loads the module and calls it as the host does
	//
	public static void main(String args[]) {
		bCAD module = new WinSurf();
		System.out.println("Module version " + module.getVersion());
		module.bcadmain(1);
		System.exit(0);
	}
}
