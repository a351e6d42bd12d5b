/*
 * Builds and shows the application's main frame: a header with logo and a title text, a read-only
 * drop area inside a scroll pane, a row of four buttons and a footer label, stacked top to bottom
 * in a GridBagLayout. Every visible text is read from the FileConverterModel's properties through
 * the shared propertyValue field. The constructor gives the model a properties handler and creates
 * the icons and both listeners before initGui, because the panel builders use them. Once the frame
 * is visible, the components are handed to the model, the model is handed to both listeners, and
 * the drop area is registered as a drop target served by the file drop listener.
 */
package main.java.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.ParserConfigurationException;

import main.java.io.xml.PropertiesHandler;
import main.java.listeners.FileDropListener;
import main.java.listeners.UIClickListener;
import main.java.model.FileConverterModel;

import org.apache.commons.lang3.SystemUtils;
import org.xml.sax.SAXException;

public class MainWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Font DEFAULT_FONT_11 = new Font("Arial", Font.PLAIN, 11);
	private static final Font DEFAULT_FONT_13 = new Font("Arial", Font.PLAIN, 13);
	private static final String MAC = "mac";
	private static final String WINDOWS = "windows";
	/**
	 * Decided once per window; any system that is not macOS counts as "windows", and the value
	 * only changes the button width in getButtonsSize.
	 */
	private String os = SystemUtils.IS_OS_MAC ? MAC : WINDOWS;
	private JTextPane fileDropField;
	private JButton openFileButton;
	private JButton settingsButton;
	private JButton convertButton;
	private JButton resetButton;
	private transient UIClickListener uiClickController;
	private transient FileDropListener fileDropController;
	private transient AppIcons appIcons;
	/**
	 * Created at field initialization, so the model already exists when the constructor body gives
	 * it a properties handler.
	 */
	private transient FileConverterModel converterModel = new FileConverterModel();
	/**
	 * Reused scratch value: each getProperty call overwrites it, so after construction it holds
	 * the last text read in initGui, "appTitle".
	 */
	String propertyValue;

	public MainWindow() throws ParserConfigurationException, IOException, SAXException {
		// If creating the PropertiesHandler throws, the setter is never called; the error is
		// logged at INFO level and the window is built anyway.
		try {
			converterModel.setPropertiesHandler(new PropertiesHandler());
		} catch (Exception e) {
			Logger.getLogger("Logger").log(Level.INFO, "Error setting properties handler.", e);
		}
		appIcons = new AppIcons();
		// Both listeners must exist before initGui: initButtonPanel attaches uiClickController to
		// the buttons, and the drop target at the end of initGui uses fileDropController.
		this.uiClickController = new UIClickListener(this);
		this.fileDropController = new FileDropListener(this);
		this.initGui();
	}

	private void initGui() throws IOException {
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		JPanel logoPanel = initLogoPanel();
		// Rows 0, 1, 5 and 6 are used; rows with no component take no height in GridBagLayout, so
		// the gaps only fix the order of the panels.
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 0, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(logoPanel, gbc);
		this.add(logoPanel);
		JPanel sourceFilesPanel = initSourceFilesPanel();
		gbc = UITools.createGridBagConstraint(0, 1, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(sourceFilesPanel, gbc);
		this.add(sourceFilesPanel);
		JPanel buttonPanel = initButtonPanel();
		gbc = UITools.createGridBagConstraint(0, 5, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(buttonPanel, gbc);
		this.add(buttonPanel);
		JPanel copyrightPanel = new JPanel();
		copyrightPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		propertyValue = converterModel.getProperty("copyright");
		JLabel copyrightLabel = new JLabel(propertyValue);
		copyrightLabel.setFont(DEFAULT_FONT_11);
		copyrightPanel.add(copyrightLabel);
		gbc = UITools.createGridBagConstraint(0, 6, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(copyrightPanel, gbc);
		this.add(copyrightPanel);
		// macOS gets a 600 px high frame, every other system 620 px; the width is 560 px on both.
		if (SystemUtils.IS_OS_MAC)
			this.setSize(560, 600);
		else
			this.setSize(560, 620);
		propertyValue = converterModel.getProperty("appTitle");
		this.setTitle(propertyValue);
		this.setResizable(false);
		this.setIconImage(appIcons.getLogoIcon().getImage());
		UITools.setCenterPos(this);
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setVisible(true);
		// Has to run after initSourceFilesPanel and initButtonPanel, since it copies the fields
		// those methods assign; called earlier it would pass nulls to the model.
		initConverterModel();
		uiClickController.setModel(converterModel);
		fileDropController.setModel(converterModel);
		// The DropTarget constructor installs itself on fileDropField, so the field keeps it alive
		// and routes drag-and-drop events to fileDropController.
		new DropTarget(this.fileDropField, this.fileDropController);
	}

	private JPanel initLogoPanel() throws IOException {
		JPanel logoPanel = new JPanel();
		JLabel logoImage = new JLabel(appIcons.getLogoIcon());
		logoPanel.add(logoImage);
		propertyValue = converterModel.getProperty("headerName");
		JLabel logoText = new JLabel(propertyValue);
		logoText.setFont(new Font("Comic Sans MS", Font.PLAIN, 26));
		// A 50 px empty left border keeps the header text apart from the logo image.
		logoText.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
		logoPanel.add(logoText);
		return logoPanel;
	}

	private JPanel initSourceFilesPanel() throws IOException {
		JPanel sourceFilesPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		sourceFilesPanel.setLayout(gbl);
		// Assigned to the field, not a local, because initConverterModel and the DropTarget in
		// initGui both use it later.
		this.fileDropField = new JTextPane();
		fileDropField.setBackground(new Color(238, 238, 238));
		StyledDocument doc = fileDropField.getStyledDocument();
		// An unnamed style with no parent, used only to draw the default message in gray.
		Style style = fileDropField.addStyle("", null);
		StyleConstants.setForeground(style, Color.GRAY);
		// insertString can throw BadLocationException; any failure here is logged and the drop
		// area just starts empty.
		try {
			propertyValue = converterModel.getProperty("fileDropFieldDefaultMessage");
			doc.insertString(doc.getLength(), propertyValue, style);
		} catch (Exception e) {
			Logger.getLogger("Logger").log(Level.INFO, "Error writing style to style document.", e);
		}
		fileDropField.setFont(new Font("Times New Roman", Font.PLAIN, 26));
		fileDropField.setEditable(false);
		// Dashed line with thickness 2, dash length 20, spacing 10 and square ends, wrapped in a
		// titled border below.
		Border dashedBorder = BorderFactory.createDashedBorder(Color.GRAY, 2.0f, 20.0f, 10.0f, false);
		JScrollPane scrollPane = new JScrollPane(fileDropField);
		scrollPane.setPreferredSize(new Dimension(530, 320));
		// The vertical bar is always shown and the horizontal one never, so long content scrolls
		// vertically only.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setBackground(new Color(238, 238, 238));
		propertyValue = converterModel.getProperty("fileDropFieldTitle");
		TitledBorder titledBorder = new TitledBorder(dashedBorder, propertyValue);
		scrollPane.setBorder(titledBorder);
		scrollPane.setBackground(new Color(238, 238, 238));
		sourceFilesPanel.add(scrollPane);
		return sourceFilesPanel;
	}

	private JPanel initButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		propertyValue = converterModel.getProperty("open");
		openFileButton = new JButton(propertyValue, appIcons.getFileOpenIcon());
		openFileButton.setFont(DEFAULT_FONT_13);
		// All four buttons share uiClickController, so the listener itself has to tell them apart;
		// their references reach the model in initConverterModel.
		openFileButton.addActionListener(uiClickController);
		openFileButton.setMargin(new Insets(0, 0, 0, 0));
		// Each button gets a fixed preferred size from getButtonsSize so the row lines up; zero
		// margins leave the whole size to icon and text.
		openFileButton.setPreferredSize(this.getButtonsSize());
		buttonPanel.add(openFileButton);
		propertyValue = converterModel.getProperty("settings");
		settingsButton = new JButton(propertyValue, appIcons.getSettingsIcon());
		settingsButton.setFont(DEFAULT_FONT_13);
		settingsButton.addActionListener(uiClickController);
		settingsButton.setMargin(new Insets(0, 0, 0, 0));
		settingsButton.setPreferredSize(this.getButtonsSize());
		buttonPanel.add(settingsButton);
		propertyValue = converterModel.getProperty("reset");
		resetButton = new JButton(propertyValue, appIcons.getResetIcon());
		resetButton.setFont(DEFAULT_FONT_13);
		resetButton.addActionListener(uiClickController);
		resetButton.setMargin(new Insets(0, 0, 0, 0));
		resetButton.setPreferredSize(this.getButtonsSize());
		buttonPanel.add(resetButton);
		propertyValue = converterModel.getProperty("convert");
		convertButton = new JButton(propertyValue, appIcons.getConvertIcon());
		convertButton.setFont(DEFAULT_FONT_13);
		convertButton.addActionListener(uiClickController);
		convertButton.setMargin(new Insets(0, 0, 0, 0));
		convertButton.setPreferredSize(this.getButtonsSize());
		buttonPanel.add(convertButton);
		return buttonPanel;
	}

	/**
	 * Gives the model references to the drop field, the four buttons and this frame; initGui calls
	 * it once, after every one of these exists.
	 */
	public void initConverterModel() {
		converterModel.setFileDropField(this.fileDropField);
		converterModel.setOpenFileButton(this.openFileButton);
		converterModel.setSettingsButton(this.settingsButton);
		converterModel.setResetButton(this.resetButton);
		converterModel.setConvertButton(this.convertButton);
		converterModel.setMainWindow(this);
	}

	/**
	 * Returns 128 x 42 when os is "windows" and 130 x 42 on macOS.
	 */
	private Dimension getButtonsSize() {
		if (os.equals(WINDOWS))
			return new Dimension(128, 42);
		else
			return new Dimension(130, 42);
	}
}
