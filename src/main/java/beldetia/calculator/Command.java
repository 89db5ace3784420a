package beldetia.calculator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a calculator method as a cxcalc command and specifies its names,
 * descriptions, example, group and option settings.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

	String[] name();

	String[] description();

	String example();

	Group group();

	/**
	 * Entries line up with name() by index, and entry 0 applies to any name beyond the array's
	 * length. Each entry holds space-separated name=value tokens.
	 */
	String[] options() default "";

	String[] defaults() default "";

	String[] exclude() default "";

	public enum Group {
		OTHER, PROTONATION, NMR, PARTITIONING;

		/**
		 * Example: PROTONATION displays as "Protonation", while NMR stays upper case.
		 */
		@Override
		public String toString() {
			switch (this) {
			case NMR:
				return "NMR";
			default:
				String ret = super.toString();
				String first = ret.substring(0, 1).toUpperCase();
				return first + ret.substring(1).toLowerCase();
			}
		}
	};
}
