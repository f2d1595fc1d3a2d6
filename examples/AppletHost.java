// Example: the applet start. It does the applet host's part and no more: it creates the applet,
// puts it in a window and calls init(). Run after the build:
//   java -cp target/classes examples/AppletHost.java

import com.ixvodex.compliance.ComplianceGUI;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class AppletHost
{
	public static void main(String[] args)
	{
		ComplianceGUI applet = new ComplianceGUI();
		JFrame frame = new JFrame("Brightline Instruments Compliance Tester (applet)");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		applet.init();
		frame.pack();
		frame.setVisible(true);
	}
}
