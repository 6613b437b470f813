// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

import java.io.File;

public interface RebelSource {

	File getDir();
}
