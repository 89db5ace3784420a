package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class CalculatorRunnerHelpTest {

	public static class EchoCalculator implements Calculator {
		public CalculatorFormatter getFormatter() {
			return new CalculatorFormatter();
		}

		public List check(Object obj) {
			return null;
		}

		@Command(name = "echo", description = "echoes", example = "echo CCO", group = Command.Group.OTHER)
		public Object calculate(Object obj) {
			return obj;
		}
	}

	public static class EchoBuilder implements CalculatorBuilder {
		public Calculator build() {
			return new EchoCalculator();
		}

		public CalculatorBuilder setLogger(CalculatorLogger logger) {
			return this;
		}
	}

	@Test
	void helpOptionIsListedFirst() {
		String help = CalculatorRunner.getHelpText(EchoBuilder.class, "echo");
		assertTrue(help.contains("echo options: \n    -h  --help           this help message\n"), help);
	}
}
