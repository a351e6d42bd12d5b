package main.java.filters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * File chooser filter that shows folders and the files with one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<>();

	public void addExtension(String extension) {
		// Stored in lower case so that accept can compare without regard to case.
		extensions.add(extension.toLowerCase());
	}

	@Override
	public boolean accept(File file) {
		// Folders always pass so the chooser can browse into them. Only the text after the last
		// dot is compared, so "b.XLSX" matches "xlsx".
		return file.isDirectory() || extensions.contains(StringUtils.substringAfterLast(file.getName(), ".").toLowerCase());
	}

	@Override
	public String getDescription() {
		return "*." + StringUtils.join(extensions, ", *.");
	}
}
