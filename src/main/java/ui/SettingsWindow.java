/*
 * Builds a settings window holding a read-only output path field with an edit button, a two-entry
 * language selector, and cancel and confirm buttons, all buttons reporting to the shared
 * UIClickListener. Labels and the starting values come from the model's properties; the output
 * path is read with an operating system key. After the window is shown it registers itself with
 * the model, and its getters expose the live components so other code can compare event sources
 * and read or update values.
 */
package main.java.ui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import main.java.listeners.UIClickListener;
import main.java.model.FileConverterModel;

import org.apache.commons.lang3.SystemUtils;

public class SettingsWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Font DEFAULT_FONT_13 = new Font("Arial", Font.PLAIN, 13);
	private static final String ENGLISH = "English";
	private static final String DEUTSCH = "Deutsch";
	private JTextField outputPathField;
	private JComboBox<String> languageBox;
	private JButton confirmButton;
	private JButton cancelButton;
	private JButton browseButton;
	private transient UIClickListener uiClickController;
	private transient AppIcons appIcons;
	private transient FileConverterModel converterModel;
	private String propertyValue;
	/**
	 * "mac" on macOS, otherwise "windows"; passed as the second argument when the output path
	 * property is read.
	 */
	private String os = SystemUtils.IS_OS_MAC ? "mac" : "windows";

	public SettingsWindow(FileConverterModel fileConverterModel, UIClickListener uiClickListener) {
		this.converterModel = fileConverterModel;
		this.appIcons = new AppIcons();
		this.uiClickController = uiClickListener;
		// Runs last because the panel builders need converterModel, appIcons and uiClickController
		// already set.
		this.initWindow();
	}

	private void initWindow() {
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		JPanel settingsPanel = initSettingsPanel();
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 0, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(settingsPanel, gbc);
		this.add(settingsPanel);
		JPanel buttonsPanel = initButtonsPanel();
		gbc = UITools.createGridBagConstraint(0, 1, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(buttonsPanel, gbc);
		this.add(buttonsPanel);
		this.setSize(450, 180);
		propertyValue = converterModel.getProperty("settings");
		this.setTitle(propertyValue);
		this.setResizable(false);
		this.setIconImage(appIcons.getSmallLogoIcon().getImage());
		UITools.setCenterPos(this);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setVisible(true);
		// The model learns about this window only after it is built and visible, so nothing in the
		// model can reach its components earlier.
		this.converterModel.setSettingsWindow(this);
	}

	private JPanel initSettingsPanel() {
		JPanel settingsPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		settingsPanel.setLayout(gbl);
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 0, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		propertyValue = converterModel.getProperty("outputPathLabel");
		JLabel outputPathLabel = new JLabel(propertyValue);
		outputPathLabel.setFont(DEFAULT_FONT_13);
		gbl.setConstraints(outputPathLabel, gbc);
		settingsPanel.add(outputPathLabel);
		gbc = UITools.createGridBagConstraint(1, 0, 1, 1);
		gbc.weightx = 500;
		outputPathField = new JTextField(20);
		propertyValue = converterModel.getProperty("outputPath", this.os);
		// The user cannot type here; the text can only change through code, such as a caller of
		// getOutputPathField.
		outputPathField.setEditable(false);
		outputPathField.setText(propertyValue);
		outputPathField.setFont(DEFAULT_FONT_13);
		gbl.setConstraints(outputPathField, gbc);
		settingsPanel.add(outputPathField);
		// Column 3 follows columns 0 and 1; the empty column 2 takes no width, so the button sits
		// right next to the path field.
		gbc = UITools.createGridBagConstraint(3, 0, 1, 1);
		propertyValue = converterModel.getProperty("edit");
		browseButton = new JButton(propertyValue, appIcons.getEditIcon());
		browseButton.setSize(50, 50);
		browseButton.setFont(DEFAULT_FONT_13);
		browseButton.addActionListener(this.uiClickController);
		gbl.setConstraints(browseButton, gbc);
		settingsPanel.add(browseButton);
		gbc = UITools.createGridBagConstraint(0, 1, 1, 1);
		propertyValue = converterModel.getProperty("language");
		JLabel languageLabel = new JLabel(propertyValue);
		languageLabel.setFont(DEFAULT_FONT_13);
		gbl.setConstraints(languageLabel, gbc);
		settingsPanel.add(languageLabel);
		gbc = UITools.createGridBagConstraint(1, 1, 1, 1);
		languageBox = new JComboBox<>();
		// The current language goes first, the other choice second: "Deutsch" yields Deutsch then
		// English, and any other value, "English" included, is followed by Deutsch; a null value
		// would throw NullPointerException at equals.
		propertyValue = converterModel.getProperty("defaultLanguage", "language");
		languageBox.addItem(propertyValue);
		languageBox.addItem(propertyValue.equals(DEUTSCH) ? ENGLISH : DEUTSCH);
		languageBox.setFont(DEFAULT_FONT_13);
		gbl.setConstraints(languageBox, gbc);
		settingsPanel.add(languageBox);
		return settingsPanel;
	}

	private JPanel initButtonsPanel() {
		JPanel buttonsPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		// Buttons are placed by the FlowLayout, centered, cancel left of confirm.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 2, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		propertyValue = converterModel.getProperty("cancel");
		cancelButton = new JButton(propertyValue, appIcons.getCancelButtonIcon());
		cancelButton.setFont(DEFAULT_FONT_13);
		cancelButton.addActionListener(this.uiClickController);
		gbl.setConstraints(cancelButton, gbc);
		buttonsPanel.add(cancelButton);
		gbc = UITools.createGridBagConstraint(1, 2, 1, 1);
		propertyValue = converterModel.getProperty("confirm");
		confirmButton = new JButton(propertyValue, appIcons.getConfirmButtonIcon());
		confirmButton.setFont(DEFAULT_FONT_13);
		confirmButton.addActionListener(this.uiClickController);
		gbl.setConstraints(confirmButton, gbc);
		buttonsPanel.add(confirmButton);
		return buttonsPanel;
	}

	/**
	 * The getters return the live components, not copies, so callers can match an event's source
	 * against them or read the current field and selection.
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}

	public JButton getConfirmButton() {
		return confirmButton;
	}

	public JButton getBrowseButton() {
		return browseButton;
	}

	public JTextField getOutputPathField() {
		return outputPathField;
	}

	public JComboBox<String> getLanguageBox() {
		return languageBox;
	}
}
