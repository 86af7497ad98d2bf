package com.lanbelor.releaseinfo;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Release info of a module: every module's AppReleaseInfo supplies the values, the viewer shows them.
 */
public abstract class ReleaseInfo
{
	public abstract Date getBuildDate();

	public abstract String getProject();

	public abstract String getBuildTimeStamp();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getVersion();

	public abstract String getBuildRevision();

	public abstract String getCompany();

	public abstract String getBuildHost();

	public abstract String getBuildNumber();

	public abstract String getHome();

	/**
	 * @return label and value of each release info field, in display order
	 */
	public Map<String, Object> toMap()
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Project", getProject());
		map.put("Version", getVersion());
		map.put("Build Number", getBuildNumber());
		map.put("Build Date", getBuildDate());
		map.put("Build Timestamp", getBuildTimeStamp());
		map.put("Build Revision", getBuildRevision());
		map.put("Company", getCompany());
		map.put("Copyright", getCopyright());
		map.put("Mail", getMail());
		map.put("Home", getHome());
		map.put("Build Host", getBuildHost());
		return map;
	}

	/**
	 * Shows the release info of a class as text or in a window.
	 */
	public static class JReleaseInfoViewer
	{
		private final ReleaseInfo info;

		public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws ReflectiveOperationException
		{
			info = releaseInfoClass.getDeclaredConstructor().newInstance();
		}

		/**
		 * Prints one "Label: value" line per field to stdout.
		 */
		public void showText()
		{
			for (Map.Entry<String, Object> e : info.toMap().entrySet()) {
				System.out.println(e.getKey() + ": " + e.getValue());
			}
		}

		/**
		 * Opens a window with the values; without a display it prints them as text.
		 */
		public void showInfo()
		{
			if (GraphicsEnvironment.isHeadless()) {
				showText();
				return;
			}
			SwingUtilities.invokeLater(() -> {
				JPanel panel = new JPanel(new GridLayout(0, 2, 12, 4));
				panel.setBorder(new EmptyBorder(10, 10, 10, 10));
				for (Map.Entry<String, Object> e : info.toMap().entrySet()) {
					panel.add(new JLabel(e.getKey() + ":"));
					panel.add(new JLabel(String.valueOf(e.getValue())));
				}
				JFrame frame = new JFrame(info.getProject() + " " + info.getVersion());
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(panel);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			});
		}
	}
}
