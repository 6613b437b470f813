// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public interface ClassLoaderDestructionListener {

	void onDestroy(ClassLoader cl);
}
