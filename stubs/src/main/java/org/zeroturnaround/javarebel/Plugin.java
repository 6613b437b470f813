// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public interface Plugin {

	/** Called when checkDependencies is true. */
	void preinit();

	boolean checkDependencies(ClassLoader cl, ClassResourceSource crs);

	String getId();

	String getName();

	String getDescription();

	String getAuthor();

	String getWebsite();
}
