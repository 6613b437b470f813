/*
 * Runs Main.main with standard output captured, echoes what was captured, and matches the lines
 * that are not TRACE lines against the expected sequence; ">>>>" lets any number of lines pass
 * between the checked steps.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs under the host stand-in with the plugin jar, as the example does. */
class MainTest {

	@Test
	void everyJobReachesVaadin() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, so lines printed just before an exception still reach the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			// Restored in finally, so later output is not lost if main throws; the captured text
			// is then echoed so it still shows up.
			System.setOut(out);
			out.print(printed);
		}
		// TRACE lines are dropped because their count and order are not part of what is checked.
		List<String> lines = printed.toString().lines().filter(line -> !line.contains(" TRACE ")).toList();
		assertLinesMatch(List.of(">>>>",
				".* INFO Vaadin Live Reload enabled\\.",
				"Live reload backend: JREBEL", ">>>>",
				"VaadinHotswapper got \\[class example\\.Main\\], redefined", ">>>>",
				".* Triggering Vaadin resources for \\[file:.*/one\\.txt\\]",
				".* Triggering Vaadin add for \\[example\\.Main\\$BeforeRequest\\]",
				"VaadinHotswapper got \\[class example\\.Main\\$BeforeRequest\\], new",
				"HTTP 404", ">>>>",
				".* Triggering Vaadin resources for \\[file:.*/two\\.txt\\]", ">>>>",
				".* INFO removing .*HotswapperListener.*"), lines);
	}
}
