/*
 * Shows a small window for entering a route name and picking weekdays, with cancel and confirm
 * buttons that report to the shared UIClickListener. The constructor first builds a map from the
 * localized day names, read from the model's properties, to the indices "0" for Monday through "6"
 * for Sunday, and only then lays out the UI. After the window is shown it registers itself and its
 * two buttons with the model, so other code can reach the entered name, the checkboxes and the day
 * map through the public getters. The checkbox list runs from Sunday, while the map numbers the
 * days from Monday.
 */
package main.java.ui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import main.java.listeners.UIClickListener;
import main.java.model.FileConverterModel;

public class RouteParamsWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private JCheckBox mondayCheckBox;
	private JCheckBox tuesdayCheckbox;
	private JCheckBox wednesdayCheckBox;
	private JCheckBox thursdayCheckBox;
	private JCheckBox fridayCheckbox;
	private JCheckBox saturdayCheckBox;
	private JCheckBox sundayCheckBox;
	private JButton confirmButton;
	private JButton cancelButton;
	private JTextField routeNameTextField;
	private transient UIClickListener uiClickController;
	private transient FileConverterModel fileConverterModel;
	private transient AppIcons appIcons;
	private String propertyValue;
	/**
	 * Keys are the translated day names, not fixed identifiers; two days whose properties return
	 * the same text share one key, and the later put wins.
	 */
	private Map<String, String> days = new HashMap<>();

	public RouteParamsWindow(FileConverterModel fileConverterModel, UIClickListener uiClickController) {
		this.fileConverterModel = fileConverterModel;
		this.uiClickController = uiClickController;
		this.appIcons = new AppIcons();
		// Example: if the "monday" property reads "Montag", the map holds "Montag" -> "0"; a
		// checkbox label can be looked up here to get its day index.
		days.put(fileConverterModel.getProperty("monday"), "0");
		days.put(fileConverterModel.getProperty("tuesday"), "1");
		days.put(fileConverterModel.getProperty("wednesday"), "2");
		days.put(fileConverterModel.getProperty("thursday"), "3");
		days.put(fileConverterModel.getProperty("friday"), "4");
		days.put(fileConverterModel.getProperty("saturday"), "5");
		days.put(fileConverterModel.getProperty("sunday"), "6");
		// Runs last because the UI builders need fileConverterModel, uiClickController and
		// appIcons to be set already.
		this.initUI();
	}

	private void initUI() {
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		JPanel routeNamePanel = this.initRouteNamePanel();
		// Empty left borders indent the name panel by 30 px and the days panel by 100 px.
		routeNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 0, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(routeNamePanel, gbc);
		this.add(routeNamePanel);
		JPanel daysPanel = this.initDaysPanel();
		daysPanel.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 0));
		gbc = UITools.createGridBagConstraint(0, 1, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(daysPanel, gbc);
		this.add(daysPanel);
		JPanel buttonPanel = initButtonsPanel();
		// Placed in row 5 after rows 0 and 1; the empty rows take no height, so the buttons sit
		// directly under the days.
		gbc = UITools.createGridBagConstraint(0, 5, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(buttonPanel, gbc);
		this.add(buttonPanel);
		this.setSize(320, 430);
		this.setResizable(false);
		propertyValue = fileConverterModel.getProperty("routeWindowTitle");
		this.setTitle(propertyValue);
		UITools.setCenterPos(this);
		// Closing only disposes this window, unlike the main window's EXIT_ON_CLOSE, so the
		// application keeps running.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setVisible(true);
		// Called after all components exist and the window is visible, so the model receives
		// non-null buttons and a finished window.
		this.transferComponentsToModel();
	}

	private JPanel initRouteNamePanel() {
		JPanel routeNamePanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		routeNamePanel.setLayout(gbl);
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 0, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		propertyValue = fileConverterModel.getProperty("routeName");
		JLabel routeNameLabel = new JLabel(propertyValue);
		routeNameLabel.setBorder(BorderFactory.createEmptyBorder(0, 80, 0, 0));
		gbl.setConstraints(routeNameLabel, gbc);
		routeNamePanel.add(routeNameLabel);
		// The text field sits in row 1 under the label, spans three columns and is sized for 20
		// characters.
		gbc = UITools.createGridBagConstraint(0, 1, 3, 1);
		gbc.weightx = 500;
		this.routeNameTextField = new JTextField(20);
		gbl.setConstraints(routeNameTextField, gbc);
		routeNamePanel.add(routeNameTextField);
		return routeNamePanel;
	}

	private JPanel initDaysPanel() {
		JPanel daysPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		daysPanel.setLayout(gbl);
		// One checkbox per row, Monday in row 1 down to Sunday in row 7, all in column 0; NONE
		// fill keeps each at its preferred size.
		GridBagConstraints gbc = UITools.createGridBagConstraint(0, 1, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("monday");
		this.mondayCheckBox = new JCheckBox(propertyValue);
		gbl.setConstraints(mondayCheckBox, gbc);
		daysPanel.add(mondayCheckBox);
		gbc = UITools.createGridBagConstraint(0, 2, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("tuesday");
		this.tuesdayCheckbox = new JCheckBox(propertyValue);
		gbl.setConstraints(tuesdayCheckbox, gbc);
		daysPanel.add(tuesdayCheckbox);
		gbc = UITools.createGridBagConstraint(0, 3, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("wednesday");
		this.wednesdayCheckBox = new JCheckBox(propertyValue);
		gbl.setConstraints(wednesdayCheckBox, gbc);
		daysPanel.add(wednesdayCheckBox);
		gbc = UITools.createGridBagConstraint(0, 4, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("thursday");
		this.thursdayCheckBox = new JCheckBox(propertyValue);
		gbl.setConstraints(thursdayCheckBox, gbc);
		daysPanel.add(thursdayCheckBox);
		gbc = UITools.createGridBagConstraint(0, 5, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("friday");
		this.fridayCheckbox = new JCheckBox(propertyValue);
		gbl.setConstraints(fridayCheckbox, gbc);
		daysPanel.add(fridayCheckbox);
		gbc = UITools.createGridBagConstraint(0, 6, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("saturday");
		this.saturdayCheckBox = new JCheckBox(propertyValue);
		gbl.setConstraints(saturdayCheckBox, gbc);
		daysPanel.add(saturdayCheckBox);
		gbc = UITools.createGridBagConstraint(0, 7, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		propertyValue = fileConverterModel.getProperty("sunday");
		this.sundayCheckBox = new JCheckBox(propertyValue);
		gbl.setConstraints(sundayCheckBox, gbc);
		daysPanel.add(sundayCheckBox);
		return daysPanel;
	}

	private JPanel initButtonsPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		propertyValue = fileConverterModel.getProperty("cancel");
		cancelButton = new JButton(propertyValue, appIcons.getCancelButtonIcon());
		cancelButton.setFont(new Font("Arial", Font.PLAIN, 13));
		// Both buttons share the listener passed in by the caller, which also serves the main
		// window's buttons.
		cancelButton.addActionListener(this.uiClickController);
		buttonPanel.add(cancelButton);
		propertyValue = fileConverterModel.getProperty("confirm");
		confirmButton = new JButton(propertyValue, appIcons.getConfirmButtonIcon());
		confirmButton.setFont(new Font("Arial", Font.PLAIN, 13));
		confirmButton.addActionListener(this.uiClickController);
		buttonPanel.add(confirmButton);
		return buttonPanel;
	}

	private void transferComponentsToModel() {
		this.fileConverterModel.setRouteParamsUIRenderer(this);
		this.fileConverterModel.setRouteParamsCancelButton(cancelButton);
		this.fileConverterModel.setRouteParamsConfirmButton(confirmButton);
	}

	/**
	 * Returns the text exactly as typed, which may be empty; nothing is trimmed or checked here.
	 */
	public String getRouteName() {
		return this.routeNameTextField.getText();
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by a caller are seen by this window
	 * too.
	 */
	public Map<String, String> getDays() {
		return this.days;
	}

	/**
	 * Builds a new list on every call, ordered Sunday to Saturday; list position therefore differs
	 * from the days values, since Sunday is at position 0 here but maps to "6".
	 */
	public List<JCheckBox> getDaysCheckboxes() {
		List<JCheckBox> daysCheckboxes = new ArrayList<>();
		daysCheckboxes.add(sundayCheckBox);
		daysCheckboxes.add(mondayCheckBox);
		daysCheckboxes.add(tuesdayCheckbox);
		daysCheckboxes.add(wednesdayCheckBox);
		daysCheckboxes.add(thursdayCheckBox);
		daysCheckboxes.add(fridayCheckbox);
		daysCheckboxes.add(saturdayCheckBox);
		return daysCheckboxes;
	}
}
