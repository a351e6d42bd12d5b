package main.java.ui;

import javax.swing.ImageIcon;

/**
 * The icons of the windows, loaded from the PNG files under /icons in the resources.
 * The PNG files are blank placeholders.
 */
public class AppIcons {

	private ImageIcon getIcon(String name) {
		// Each call loads the file again; nothing is cached. A missing file gives a null URL,
		// which ImageIcon does not accept.
		return new ImageIcon(getClass().getResource("/icons/" + name + ".png"));
	}

	public ImageIcon getLogoIcon() {
		return getIcon("logo");
	}

	public ImageIcon getSmallLogoIcon() {
		return getIcon("logo_small");
	}

	public ImageIcon getFileOpenIcon() {
		return getIcon("open");
	}

	public ImageIcon getSettingsIcon() {
		return getIcon("settings");
	}

	public ImageIcon getResetIcon() {
		return getIcon("reset");
	}

	public ImageIcon getConvertIcon() {
		return getIcon("convert");
	}

	public ImageIcon getCancelButtonIcon() {
		return getIcon("cancel");
	}

	public ImageIcon getConfirmButtonIcon() {
		return getIcon("confirm");
	}

	public ImageIcon getEditIcon() {
		return getIcon("edit");
	}
}
