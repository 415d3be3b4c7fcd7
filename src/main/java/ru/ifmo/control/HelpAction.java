/*
 * Menu action that shows a help window built once from the configuration/help.htm resource. The
 * window is hidden when closed, not destroyed, so each use of the action shows the same window.
 * The GameGUI frame calls dispose to release it. Activated links inside HTML frames are passed to
 * the document so it can navigate within its frameset.
 */
package ru.ifmo.control;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpAction extends AbstractAction {
	private JFrame help;
	private JTextPane textPane = new JTextPane();
	public HelpAction(GameGUI parent) {
		super("Help...");
		putValue(SHORT_DESCRIPTION, "Help");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		putValue(SMALL_ICON, parent.getIcon("images/icon/Help16.gif"));
		help = new JFrame("Help");
		// Hiding on close keeps the window, with its loaded page, for the next time it is shown.
		help.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		help.getContentPane().add(
			new JScrollPane(textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				BorderLayout.CENTER);
		textPane.setEditable(false);
		textPane.setPreferredSize(new Dimension(400, 400));
		URL fileLoc = getClass().getClassLoader().getResource("configuration/help.htm");
		try {
			textPane.setPage(fileLoc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		textPane.addHyperlinkListener(createHyperLinkListener());
		help.pack();
	}
	
	public HyperlinkListener createHyperLinkListener() {
		return new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only activated links are handled. Hover enter and exit events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Frame link events go to HTMLDocument, which loads the target into the right
					// frame of a frameset page.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						((HTMLDocument)textPane.getDocument()).
						processHTMLFrameHyperlinkEvent(
								(HTMLFrameHyperlinkEvent)e);
					} else {
						try {
							String os = System.getProperty("os.name");
							if (os.startsWith("Windows")) {
								Runtime.getRuntime().
									exec("cmd /c start "+e.getURL());
							} else {
								JOptionPane.showMessageDialog(null,
										e.getURL().toString(), "TODO",
										JOptionPane.INFORMATION_MESSAGE);
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (AccessControlException e1) {
							JOptionPane.showMessageDialog(null,
									e.getURL().toString(), "TODO",
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
				
			}
		};
	}

	public void actionPerformed(ActionEvent e) {
		// The window is centred on the screen each time it is shown.
		help.setLocationRelativeTo(null);
		help.setVisible(true);
	}
	public void dispose() {
		help.dispose();
	}

}
