/*
 * Builds the game's Swing interface, either as a JFrame or inside an applet. One static instance
 * holds the shared actions and the delay model. It adds a menu bar, a DrawPane and a toolbar to
 * the host's root pane, in that order. The toolbar reads DrawPane.data, so the DrawPane must be
 * created before it. Menu items, toolbar buttons and window focus changes turn into numbered user
 * events sent through UserEventProvider. The delay slider and the delay menu items share one range
 * model, and the model's listener passes changes on to GameData and the timer.
 */
package ru.ifmo.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.ifmo.control.event.ConfigurableTimer;
import ru.ifmo.control.event.UserEventProvider;

public class GameGUI implements WindowFocusListener {
	private AbstractAction startAction = new StartGameAction();
	private AbstractAction pauseAction = new PauseGameAction();
	private AbstractAction stopAction = new StopGameAction();
	protected HelpAction helpAction;
	/**
	 * Value 30, extent 0, range 10 to 100 ms. The slider and both delay actions share this one
	 * model.
	 */
	private BoundedRangeModel delayModel =
		new DefaultBoundedRangeModel(30, 0, 10, 100);
	/**
	 * Only one GUI may exist. The second createJFrame or initApplet call returns without building
	 * anything.
	 */
	private static GameGUI instance = null;
	private static Component app = null;
	public static JTextField scoreField = new JTextField("0", 7);
	
	private GameGUI() { }
	
	protected static synchronized void addComponentsTo(RootPaneContainer rpc) {
        rpc.getRootPane().setJMenuBar(instance.createMainMenu());
        rpc.getContentPane().setLayout(new BorderLayout());
        // The DrawPane has to be created before createToolBar, which reads the static
        // DrawPane.data.
        rpc.getContentPane().add(new DrawPane(), BorderLayout.CENTER);
        rpc.getContentPane().add(instance.createToolBar(), BorderLayout.PAGE_START);
    }
	
	public static synchronized JFrame createJFrame() {
		// Returns null rather than a frame when a GUI already exists.
		if (instance != null) return null;
		instance = new GameGUI();
        JFrame frame = new JFrame("La Redada") {
        	// Closing the frame fires e4 and waits for it, then disposes the help window before
        	// releasing the frame itself.
        	public void dispose() {
        		UserEventProvider.fireEventAndWait("e4");
        		instance.helpAction.dispose();
        		super.dispose();
        	}
        };
        app = frame;

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addComponentsTo(frame);
        frame.addWindowFocusListener(instance);

        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setResizable(false);
        return frame;
	}
	
	public static synchronized void initApplet(JApplet applet) {
		if (instance != null) return;
		instance = new GameGUI();
		app = applet;
		addComponentsTo(applet);
	}

	protected JMenuBar createMainMenu() {
		JMenuBar mainMenu = new JMenuBar();
		mainMenu.add(createGameMenu());
		mainMenu.add(createHelpMenu());
		return mainMenu;
	}
	
	protected JMenu createGameMenu() {
		JMenu gameMenu = new JMenu("Game");
		gameMenu.setMnemonic(KeyEvent.VK_G);
		gameMenu.add(startAction);
		gameMenu.add(pauseAction);
		gameMenu.add(stopAction);
		gameMenu.add(new JSeparator());
		gameMenu.add(new DecreaseDelayAction());
		gameMenu.add(new IncreaseDelayAction());
		// The Exit item is offered only when the host is a frame, since only a frame can be
		// disposed here.
		if (app instanceof JFrame) {
			gameMenu.add(new JSeparator());
			gameMenu.add(new AbstractAction("Exit") {
				public void actionPerformed(ActionEvent e) {
					((JFrame)app).dispose();
				}
			});
		}
		return gameMenu;
	}
	
	protected JMenu createHelpMenu() {
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenu.add(helpAction = new HelpAction(this));
		helpMenu.add(new JSeparator());
		helpMenu.add(new AboutAction());
		return helpMenu;
	}

	protected JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.add(startAction);
		toolbar.add(pauseAction);
		toolbar.add(stopAction);
		JSlider delay = new JSlider(delayModel);
		// The slider and the model both start at the configured sleepAmount. A value outside 10 to
		// 100 is clamped by the model.
		delay.setValue(DrawPane.data.sleepAmount);
		String formatStr = "Delay (%d ms): ";
		final JLabel delayLabel =
				new JLabel(String.format(formatStr, delayModel.getValue()));
		delayModel.setValue(DrawPane.data.sleepAmount);
		delayModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				delayLabel.setText(String.format(
						"Delay (%d ms): ", delayModel.getValue()));
				// The label follows the slider while it is dragged. The sleep time is stored and
				// the timer restarted only once the value settles.
				if (!delayModel.getValueIsAdjusting()) {
					DrawPane.data.sleepAmount = delayModel.getValue();
					ConfigurableTimer.startNewTimer();
				}
			}
		});
		delay.setToolTipText("Set game delay"); 
		delay.setMaximumSize(
				new Dimension(100, delay.getMaximumSize().height));
		toolbar.add(delayLabel);
		toolbar.add(delay);
		delayLabel.setLabelFor(delay);
		Dimension ld = delayLabel.getPreferredSize();
		ld.setSize(ld.width+50, ld.height); 
		delayLabel.setPreferredSize(ld);
		delayLabel.setHorizontalAlignment(JLabel.RIGHT);
		toolbar.add(Box.createGlue());
		toolbar.add(new JLabel("Score: "));
		toolbar.add(scoreField);
		// All toolbar controls give up keyboard focus. The score field is made focusable again
		// below.
		for (Component cmp : toolbar.getComponents()) {
			cmp.setFocusable(false);
		}
		scoreField.setHorizontalAlignment(JLabel.RIGHT);
		// Only the host's preferred width is used. The height is fixed at 20, so the field cannot
		// grow taller in the toolbar.
		Dimension fd = app.getPreferredSize();
		fd.setSize(fd.width, 20);
		scoreField.setMaximumSize(fd);
		scoreField.setEditable(false);
		scoreField.setFocusable(true);
		return toolbar;
	}

	protected ImageIcon getIcon(String fileName) {
		URL fileLoc = getClass().getClassLoader().getResource(fileName);
		return new ImageIcon(fileLoc);
	}

	protected class AboutAction extends AbstractAction {
		public AboutAction() {
			super("About");
			putValue(SHORT_DESCRIPTION, "About game");
			putValue(SMALL_ICON, getIcon("images/icon/About16.gif"));
		}
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(null,
					"La Redada\n" +
					"Alex Smith\n"+
					"Sam Jones", "About",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	protected class StartGameAction extends AbstractAction {
		public StartGameAction() {
			super("Start");
			putValue(SHORT_DESCRIPTION, "Start game");
			// The final true argument makes the shortcut fire when the key is released, not when
			// it is pressed.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, 0, true));
			putValue(SMALL_ICON, getIcon("images/icon/Play16.gif"));
		}
		public void actionPerformed(ActionEvent e) {
			UserEventProvider.fireEventAndWait("e1");
		}
	}

	protected class PauseGameAction extends AbstractAction {
		public PauseGameAction() {
			super("Pause");
			putValue(SHORT_DESCRIPTION, "Pause game");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0, true));
			putValue(SMALL_ICON, getIcon("images/icon/Pause16.gif"));
		}
		public void actionPerformed(ActionEvent e) {
			UserEventProvider.fireEventAndWait("e2");
		}
	}
	
	protected class StopGameAction extends AbstractAction {
		public StopGameAction() {
			super("Stop");
			putValue(SHORT_DESCRIPTION, "Stop game");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, 0, true));
			putValue(SMALL_ICON, getIcon("images/icon/Stop16.gif"));
		}
		public void actionPerformed(ActionEvent e) {
			UserEventProvider.fireEventAndWait("e3");
		}
	}

	protected class IncreaseDelayAction extends AbstractAction {
		public IncreaseDelayAction() {
			super("Increase delay");
			putValue(SHORT_DESCRIPTION, "Increase game delay");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0));
		}
		public void actionPerformed(ActionEvent e) {
			// Adds 10 ms up to the maximum. For example, 95 becomes 100, not 105.
			delayModel.setValue(Math.min(
					delayModel.getValue()+10, delayModel.getMaximum()));
		}
	}
	
	protected class DecreaseDelayAction extends AbstractAction {
		public DecreaseDelayAction() {
			super("Decrease delay");
			putValue(SHORT_DESCRIPTION, "Decrease game delay");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0));
		}
		public void actionPerformed(ActionEvent e) {
			// Subtracts 10 ms down to the minimum. For example, 15 becomes 10.
			delayModel.setValue(Math.max(
					delayModel.getValue()-10, delayModel.getMinimum()));
		}
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		UserEventProvider.fireEventAndWait("e5");
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		try {
			// An IllegalStateException when focus is lost is swallowed, so that losing focus never
			// throws out of the listener.
			UserEventProvider.fireEventAndWait("e6");
		} catch (IllegalStateException e1) { }
	}
}
