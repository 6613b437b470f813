// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {

	int EVENT_RELOADED = 0;

	void onClassEvent(int eventType, Class<?> klass);
}
