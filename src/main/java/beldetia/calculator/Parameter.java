package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a calculator, a builder field or an enum constant as a command line parameter.
 * <tt>name</tt> and <tt>shortName</tt> are the option keys (<tt>--name</tt>, <tt>-n</tt>),
 * on an enum constant <tt>name</tt> is the value alias; <tt>description</tt> is the help text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Parameter {

	String name() default "";

	String shortName() default "";

	String description() default "";
}
