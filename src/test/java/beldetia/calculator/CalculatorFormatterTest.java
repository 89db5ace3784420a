/*
 * Checks the text that CalculatorFormatter.convert makes. Numbers are rounded to two decimals with
 * trailing zeros dropped, and NaN becomes an empty string. Arrays and lists are joined with tabs,
 * and a null input gives null rather than a result.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CalculatorFormatterTest {

	private final CalculatorFormatter f = new CalculatorFormatter();

	@Test
	void singleValues() {
		assertEquals("3.14", f.convert(3.14159).getResult());
		assertEquals("2", f.convert(2.0).getResult());
		assertEquals("", f.convert(Double.NaN).getResult());
		assertEquals("abc", f.convert("abc").getResult());
		assertNull(f.convert(null));
	}

	@Test
	void arraysAndLists() {
		// The NaN in the last place becomes an empty last field, which leaves the trailing tab.
		assertEquals("1\t2.5\t", f.convert(new double[] { 1.0, 2.5, Double.NaN }).getResult());
		assertEquals("1\t2\t3", f.convert(new int[] { 1, 2, 3 }).getResult());
		assertEquals("true\tfalse", f.convert(new boolean[] { true, false }).getResult());
		// List elements are formatted one by one: 1.0 / 3 = 0.333… becomes "0.33".
		assertEquals("a\t0.33", f.convert(Arrays.asList("a", 1.0 / 3)).getResult());
		assertEquals("x\t1.5", f.convert(new Object[] { "x", 1.5 }).getResult());
		// only boolean, int and double arrays are boxed
		assertEquals("", f.convert(new long[] { 1L }).getResult());
	}
}
