/*
 * Shows a fixed-size window with a centred message above an OK button and blocks the caller until
 * it is closed. handleEvent sets the shared stop flag when the window is closed or any button
 * fires, and display polls that flag before disposing the window.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * This class is used to render a message window with a single OK button
 */
class MessageBox extends Frame {

	private volatile boolean stop = false;
	public Button OK;
	public Label label;

	public MessageBox(String title, String message) {
		super(title);
		//
		// Create the message box layout
		//
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		setFont(new Font("MS Sans serif", Font.PLAIN, 12));
		setLayout(layout);
		resize(200, 100);
		setResizable(false);

		label = new Label(message, Label.CENTER);
		layout.setConstraints(label, c);
		add(label);

		OK = new Button("OK");
		layout.setConstraints(OK, c);
		add(OK);
	}

	public synchronized boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY) {
			stop = true;
			return true;
		} else if (evt.id == Event.ACTION_EVENT) {
			if (evt.target instanceof Button) {
				stop = true;
				return true;
			}
		}
		return super.handleEvent(evt);
	}

	public void display() {
		show();
		try {
			// Sleeps in 300 ms steps so the event thread can set stop; an interrupt ends the wait
			// early and still disposes the window.
			while (!stop) 
				Thread.sleep(300);
		} catch (InterruptedException e) { }
		dispose();
	}
}
