/*
 * Runs named calculator commands on molecules through reflection and builds their cxcalc help
 * text. A command is a method annotated with Command. It is looked up first among the public
 * methods of a calculator the builder produces, then among the builder's own declared methods, and
 * found lookups are cached by command name. Builder settings are Parameter-annotated fields in the
 * builder's class hierarchy, written through "set" plus the capitalized field name: first
 * defaults, then values given to setParameter, then the command's fixed options. setParameter
 * drops the cached builder, so the next runCommand or getHeader creates and configures a fresh
 * one.
 */
package beldetia.calculator;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CalculatorRunner {

	/**
	 * Classpath properties resource; each key is a command name and each value a fully qualified
	 * builder class name.
	 */
	private final static String CALCULATOR_LIST_PATH = "/beldetia/calculator/calculatorlist.properties";

	/**
	 * Dash-stripped option names mapped to raw string values; matched against a Parameter's name
	 * or shortName when a builder is configured.
	 */
	private final Map parameterOverrides = new HashMap();
	/**
	 * Stays true until runCommand computes a result, then holds the last formatter's answer.
	 */
	private boolean headerNeeded = true;

	/**
	 * Filled once by getAllCommands and shared by all runners.
	 */
	private static Map allCommandsCache;
	/**
	 * Reused by getBuilder while the builder class and the command name stay the same.
	 */
	private CalculatorBuilder cachedBuilder;
	private String cachedCommandName;
	
	/**
	 * Static and keyed by the command name string exactly as passed, not by builder class, so
	 * "pka" and "pKa" are cached separately.
	 */
	private static Map methodCache = new HashMap();
	
	/**
	 * The command name must resolve to a command method, because m is used unchecked. The text
	 * holds the builder description, the name, that alias's description, usage, the help option,
	 * every parameter not fixed or excluded, and the example.
	 */
	public static String getHelpText(Class builderClass, String commandName) {
		// Column where option descriptions start; wrapText pads the option names to it and indents
		// wrapped lines by it.
		final int helpTextGap = 25;
		final StringBuilder retval = new StringBuilder();

		Method m = findCommandMethod(builderClass, commandName);
		Command command = m.getAnnotation(Command.class);

		// The declaring class is either the calculator class or the builder class, whichever held
		// the command method.
		Parameter builderAnnotation = m.getDeclaringClass().getAnnotation(Parameter.class);
		String builderDesc = (builderAnnotation == null) ? "" : builderAnnotation.description()+": ";
		retval.append(builderDesc).append(commandName).append("\n\n");

		retval.append(getDescription(command, commandName)).append("\n\n");
	
		// Position of commandName among the aliases. It selects the per-alias entries of options,
		// defaults and exclude, each falling back to entry 0 when its array is shorter.
		int idx = 0;
		for (int i = 0; i < command.name().length; i++) {
			if (command.name()[i].equalsIgnoreCase(commandName)) {
				idx = i;
				break;
			}
		}

		
		retval.append("Usage:\ncxcalc [general options] [input files/strings] "
				+ commandName + " [" + commandName
				+ " options] [input files/strings]\n\n");
		retval.append(commandName + " options: \n");
		
		Field[] fields = getParameterFields(builderClass, command, idx);
		
		// The help option comes first; it is described by the annotated static field
		// CalculatorParameter.help.
		retval.append(getOptionHelp(builderClass, helpTextGap));
		
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isAnnotationPresent(Parameter.class)) {
				// Example: with names {"a","b"} and a single defaults entry, alias "b" uses
				// defaults[0].
				int defidx = (idx < command.defaults().length) ? idx : 0;
				
				// Passing the command's defaults string lets each line show the command default
				// instead of the builder's current value.
				retval.append(new CalculatorParameter(fields[i],
						builderClass, command.defaults()[defidx]).getHelpText(helpTextGap));
			}
		}

		retval.append("\nExample: cxcalc ").append(commandName).append(" ").append(command.example()).append("\n");
		return retval.toString();
	}

	/**
	 * Describes the static help field; its value comes from getValue, which yields "" unless the
	 * builder declares a getHelp method. Reflection failures give an empty line.
	 */
	private static String getOptionHelp(Class builderClass, int helpTextGap) {
		String retval = "";
		try {
			retval = new CalculatorParameter(
					CalculatorParameter.class.getDeclaredField("help"),
					builderClass).getHelpText(helpTextGap);
		} catch (SecurityException e) {
			// do nothing
		} catch (NoSuchFieldException e) {
			// do nothing
		}
		return retval;
	}

	/**
	 * Returns the description at the matching alias's index. It falls back to the first
	 * description when the array is shorter or no alias matches, so description() must have at
	 * least one entry.
	 */
	private static String getDescription(Command command, String calcName) {
		for (int i = 0; i < command.name().length; i++) {
			if (command.name()[i].equalsIgnoreCase(calcName)) {
				if (command.description().length > i) {
					return command.description()[i];
				}
				return command.description()[0];
			}
		}
		return command.description()[0];
	}

	/**
	 * Filters like the help text but attaches no defaults; each parameter gets its own new builder
	 * instance.
	 */
	public static CalculatorParameter[] getAllParameter(Class builderClass,
			String calcName) {
		Method m = findCommandMethod(builderClass, calcName);
		Command command = m.getAnnotation(Command.class);

		int idx = 0;
		for (int i = 0; i < command.name().length; i++) {
			if (command.name()[i].equalsIgnoreCase(calcName)) {
				idx = i;
				break;
			}
		}

		Field[] fields = getParameterFields(builderClass, command, idx);
		CalculatorParameter[] params = new CalculatorParameter[fields.length];
		for (int i = 0; i < fields.length; i++) {
			params[i] = new CalculatorParameter(fields[i], builderClass);
		}
		return params;
	}

	/**
	 * Keeps Parameter fields, superclass fields first, whose name and shortName appear neither in
	 * the alias's exclude list nor among its fixed options. Example: options "type=x" hides the
	 * field named "type", and exclude "a b" hides fields named "a" or "b".
	 */
	private static Field[] getParameterFields(Class builderClass,
			Command command, int idx) {		
		Field[] fields = getAllFields(builderClass);
		List parameters = new ArrayList();
		int optionidx = (idx < command.options().length) ? idx : 0;
		// Option names are the text before '=' in each space-separated "name=value" token,
		// compared case-sensitively here.
		Collection options = getOptionNames(command.options()[optionidx]);

		int excludeidx = (idx < command.exclude().length) ? idx : 0;
		List excludes = splitToList(command.exclude()[excludeidx]);

		for (int i = 0; i < fields.length; i++) {
			Parameter param = fields[i].getAnnotation(Parameter.class);
			if (param != null) {
				if (!excludes.contains(param.name())
						&& !excludes.contains(param.shortName())) {
					if (!options.contains(param.name())
							&& !options.contains(param.shortName())) {
						parameters.add(fields[i]);
					}
				}
			}
		}
		return (Field[]) parameters.toArray(new Field[0]);
	}

	/**
	 * Without the length check, "".split(" ") gives one empty element, which would exclude every
	 * parameter whose shortName is empty.
	 */
	private static List splitToList(String s) {
		if (s.length() > 0) {
			return Arrays.asList(s.split(" "));
		}
		return Collections.emptyList();
	}

	/**
	 * Empty tokens, as from the default options "", are skipped. Any other token must contain '=',
	 * or substring is called with -1 and throws.
	 */
	private static Collection getOptionNames(String options) {
		Collection retval = new HashSet();
		String[] splitList = options.split(" ");
		for (int i = 0; i < splitList.length; i++) {
			if (splitList[i].length() > 0) {
				retval.add(splitList[i].substring(0, splitList[i].indexOf('=')));
			}
		}
		return retval;
	}

	/**
	 * At most two leading dashes are stripped: "--count" becomes "count", "---x" becomes "-x". A
	 * later value for the same name replaces the earlier one.
	 */
	public void setParameter(String name, String value) {
		String pname = name;
		// strips at most two leading dashes
		for (int i = 0; i < 2; i++)
			if (pname.length() > 0 && pname.charAt(0) == '-')
				pname = pname.substring(1);

		// Parameters are applied only when getBuilder creates a builder, so dropping the cached
		// one makes the next run pick up this value.
		cachedBuilder = null;

		parameterOverrides.put(pname, value);
	}

	/**
	 * Returns one formatted result per input, or null when the builder or the command cannot be
	 * found. An input whose calculation throws gets an empty result. Any other reflection failure
	 * returns a single empty result and discards results already computed.
	 */
	public CalculatorFormatter.FormattedResult[] runCommand(String commandName,
			Class builderClass, CalculatorLogger log, Molecule... inputs) {

		// One slot per input; the loop below fills each slot in order.
		CalculatorFormatter.FormattedResult[] ret = new CalculatorFormatter.FormattedResult[inputs.length];

		// init builder
		CalculatorBuilder builder = getBuilder(commandName, builderClass);
		if (builder == null) {
			return null;
		}
		// The logger is set on every call, including on a cached builder.
		if (log != null)
			builder.setLogger(log);

		// find command in the builder class
		final Method commandMethod = findCommandMethod(builderClass,
				commandName);
		if (commandMethod == null) {
			return null;
		}

		// Each input gets a fresh calculator from build(), so no calculator state carries over
		// between inputs.
		int idx = 0;
		while (idx < ret.length) {

            Calculator calc = builder.build();
			try {
				Object results = commandMethod.invoke(calc, inputs[idx]);
				ret[idx] = calc.getFormatter().convert(results);
				// The header flag follows the formatter of the latest input that produced a
				// result.
				headerNeeded = calc.getFormatter().needHeader();
			} catch (IllegalArgumentException e) {
				// A reflection mismatch aborts the whole run with a single empty result, dropping
				// results already stored in ret.
				return new CalculatorFormatter.FormattedResult[] { new CalculatorFormatter.FormattedResult("") };
			} catch (IllegalAccessException e) {
				return new CalculatorFormatter.FormattedResult[] { new CalculatorFormatter.FormattedResult("") };
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps an exception thrown by the command itself; only
				// that input gets an empty result and the loop goes on.
				ret[idx] = new CalculatorFormatter.FormattedResult("");
			}

			idx++;
		}
	
		return ret;
	}


	/**
	 * The cached builder is returned only for the class and the command it was created for.
	 * Parameters are applied only when a new builder is created here.
	 */
	private CalculatorBuilder getBuilder(String commandName,
			Class builderClass) {
		
		// The class must match exactly, not as a subclass; the command name is compared ignoring
		// case.
		if ( cachedBuilder != null && (!cachedBuilder.getClass().equals(builderClass)
				|| !commandName.equalsIgnoreCase(cachedCommandName))) {
		    cachedBuilder = null;
		}
		if ( cachedBuilder != null )
		    return cachedBuilder;
		
		try {
			// Needs an accessible no-argument constructor; failure prints the trace and yields
			// null.
			cachedBuilder = (CalculatorBuilder) builderClass.newInstance();
			cachedCommandName = commandName;
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}

		final Method commandMethod = findCommandMethod(builderClass,
				commandName);
		if (commandMethod == null) {
			return null;
		}

		// Applied only on this creation path; a cached builder returned above keeps the values it
		// got then.
		applyParameters(cachedBuilder, commandMethod.getAnnotation(Command.class), commandName);

		return cachedBuilder;
	}

	/**
	 * Searches the public methods, inherited ones included, of the calculator that a throwaway
	 * builder builds, then the builder's own declared methods. Aliases are compared ignoring case,
	 * and null is returned when neither search matches.
	 */
	private static Method findCommandMethod(Class builderClass, String commandName) {
		Method ret = (Method) methodCache.get(commandName);
		if (ret!=null){
			return ret;
		}
		
		Method[] calculatorMethods;
		try {
			// A builder and a calculator are created only to learn the calculator's runtime class;
			// if instantiation fails, only the builder's methods are searched.
			calculatorMethods = ((CalculatorBuilder)builderClass.newInstance()).build().getClass().getMethods();
		} catch (InstantiationException e) {
			calculatorMethods = new Method[0];
		} catch (IllegalAccessException e) {
			calculatorMethods = new Method[0];
		}
		for (int i = 0; i < calculatorMethods.length; i++) {
			Command annotation = calculatorMethods[i].getAnnotation(Command.class);
			
			if ( annotation != null && containsIgnoreCase(annotation.name(), commandName)) {
				methodCache .put(commandName,  calculatorMethods[i]);
				return calculatorMethods[i];
			}
		}
		
		Method[] builderMethods = builderClass.getDeclaredMethods();
		for (int i = 0; i < builderMethods.length; i++) {
			Command annotation = builderMethods[i].getAnnotation(Command.class);
			if ( annotation != null && containsIgnoreCase(annotation.name(), commandName)) {
				// Builder methods may be non-public, so access is forced before the method is
				// cached and later invoked.
				builderMethods[i].setAccessible(true);
				methodCache.put( commandName, builderMethods[i]);
				return builderMethods[i];
			}
		}
		// Misses are not cached, so each later lookup of an unknown name repeats both searches.
		return null;
	}

	/**
	 * Parameters are applied again even on a builder getBuilder has just configured. getBuilder
	 * must not return null, because builder is used unchecked; a calculator is built only to ask
	 * its formatter for the header.
	 */
	public String getHeader(String commandName, Class builderClass) {
		CalculatorBuilder builder = getBuilder(commandName, builderClass);
		Method commandMethod = findCommandMethod(builderClass, commandName);
		if (commandMethod != null) {
			applyParameters(builder, commandMethod.getAnnotation(Command.class), commandName);
		}

        Calculator calc = builder.build();
		return calc.getFormatter().getHeader(commandName);
	}

	/**
	 * True before any run, afterwards whatever the last formatted input's formatter reported.
	 */
	public boolean needHeader() {
		return headerNeeded;
	}

	/**
	 * Each later setParamValues call overwrites what an earlier one set for the same field.
	 */
	private void applyParameters(CalculatorBuilder builder,
			Command command, String commandName) {
		Map commandOptions = parseOptions(command, commandName);
		Map defaultValues = getDefaultParameters(command, commandName);
		final Field[] fields = getAllFields(builder.getClass());
		
		// precedence (low to high): default settings, runner settings, the command's own options
		setParamValues(defaultValues, fields, builder);
        setParamValues(parameterOverrides, fields, builder);
        setParamValues(commandOptions, fields, builder);
	}

	/**
	 * For each Parameter field, the assignment inside the condition leaves key at whichever of
	 * name or shortName matched, name first. Example: values {"h":"x"} for name "help", shortName
	 * "h" gives key "h". Keys are case-sensitive, and values are converted to the field's declared
	 * type.
	 */
	protected static void setParamValues(Map values, final Field[] fields, CalculatorBuilder builder) {
		for (int i = 0; i < fields.length; i++) {
			Parameter p = fields[i].getAnnotation(Parameter.class);
			if (p != null) {
				String key = null;
				if ( values.containsKey(key = p.name()) 
						|| values.containsKey(key = p.shortName())) {
					new CalculatorParameter(fields[i],
							builder).setValue(convertValue((String) values
							.get(key), fields[i].getType()));
				}
			}
		}
	}

	/**
	 * Only the first alias matching commandName is used. Splitting with limit 2 keeps later '=' in
	 * the value: "a=b=c" maps "a" to "b=c". Tokens without '=' are ignored.
	 */
	private static Map parseOptions(Command command, String commandName) {
		HashMap retval = new HashMap();
		for (int i = 0; i < command.name().length; i++) {
			if (command.name()[i].equalsIgnoreCase(commandName)) {
				String optionString = command.options()[(i < command
						.options().length) ? i : 0];

				String[] splittedOptions = optionString.split(" ");
				for (int j = 0; j < splittedOptions.length; j++) {
					String[] splittedParamValue = splittedOptions[j].split("=", 2);
					if (splittedParamValue.length > 1) {
						retval.put(splittedParamValue[0], splittedParamValue[1]);
					}
				}
				break;
			}
		}
		return retval;
	}

	/**
	 * Same parsing as parseOptions, applied to the defaults entry of the matching alias.
	 */
	protected static Map getDefaultParameters(Command command, String commandName) {
		HashMap retval = new HashMap();
		for (int i = 0; i < command.name().length; i++) {
			if (command.name()[i].equalsIgnoreCase(commandName)) {
				String optionString = command.defaults()[(i < command
						.defaults().length) ? i : 0];
				String[] splittedOptions = optionString.split(" ");
				for (int j = 0; j < splittedOptions.length; j++) {
					String[] splittedParamValue = splittedOptions[j].split("=", 2);
					if (splittedParamValue.length > 1) {
						retval.put(splittedParamValue[0], splittedParamValue[1]);
					}
				}
				break;
			}
		}
		return retval;
	}

	/**
	 * A null array or a null option counts as not contained.
	 */
	private static boolean containsIgnoreCase(String[] options, String option) {
		if ( options == null || option == null )
			return false;
		
		for (int i = 0; i < options.length; i++) {
			if (option.equalsIgnoreCase(options[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unparsable numbers become zero: "abc" for an int gives 0. A null value or an unhandled type
	 * gives null, which the setter then receives.
	 */
	private static Object convertValue(String value, Class type) {
		if ( value != null ) {
			if (String.class.equals(type)) {
				return value;
			} else if (Integer.class.equals(type) || int.class.equals(type)) {
				Integer retval = new Integer(0);
				try {
					retval = new Integer(value);
				} catch (NumberFormatException e) {
					// do nothing
				}
				return retval;
			} else if (Long.class.equals(type) || long.class.equals(type)) {
				Long retval = new Long(0);
				try {
					retval = new Long(value);
				} catch (NumberFormatException e) {
					// do nothing
				}
				return retval;
			} else if (Float.class.equals(type) || float.class.equals(type)) {
				Float retval = new Float(0);
				try {
					retval = new Float(value);
				} catch (NumberFormatException e) {
					// do nothing
				}
				return retval;
			} else if (Double.class.equals(type) || double.class.equals(type)) {
				Double retval = new Double(0);
				try {
					retval = new Double(value);
				} catch (NumberFormatException e) {
					// do nothing
				}
				return retval;
			} else if (Boolean.class.equals(type) || boolean.class.equals(type)) 
				return Boolean.valueOf(value);
			else if ( Molecule.class.equals(type) )
				try {
					return MolImporter.importMol(value);
				} catch (MolFormatException e1) {
					// A string MolImporter cannot parse becomes an empty Molecule.
					return new Molecule();
				}
			else if ( type.isEnum() ) {
				// Enum constants are tried first by the name in their Parameter annotation,
				// ignoring case; the argument to get is ignored for static fields.
				Field[] fields = type.getDeclaredFields();
				for ( int i=0; i<fields.length; i++ ){
					Parameter p = fields[i].getAnnotation(Parameter.class);
					if ( p != null && p.name().equalsIgnoreCase(value) )
						try {
							return fields[i].get(type);
						} catch (IllegalArgumentException e) {
							break;
						} catch (IllegalAccessException e) {
							break;
						}
				}
				// Fallback compares toString(), which an enum may override, again ignoring case;
				// no match gives null.
				Object[] values = type.getEnumConstants();
				for (int i=0; i<values.length; i++ ){
					if ( values[i].toString().equalsIgnoreCase(value) )
						return values[i];
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * Synchronized so only one thread loads the resource. A missing resource or read error leaves
	 * an empty but non-null cache, so loading is never retried.
	 */
	public synchronized static Map getAllCommands() {
		if (allCommandsCache == null) {
			allCommandsCache = new Hashtable();
			Properties properties = new Properties();
			try {
				InputStream inputStream = CalculatorRunner.class.getResourceAsStream(CALCULATOR_LIST_PATH);
				if (inputStream == null) {
					throw new FileNotFoundException(CALCULATOR_LIST_PATH);
				}
				try {
					properties.load(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				return allCommandsCache;
			} catch (IOException e) {
				return allCommandsCache;
			}

			for (Iterator iterator = properties.keySet().iterator(); iterator
					.hasNext();) {
				String commandName = (String) iterator.next();
				try {
					Class clazz = Class.forName((String) properties
							.get(commandName));
					allCommandsCache.put(commandName, clazz);
				} catch (ClassNotFoundException e) {
					// A class that cannot be loaded is skipped; the other commands are still
					// registered.
					e.printStackTrace();
				}
			}
		}
		return allCommandsCache;
	}

	/**
	 * Each group label from Group.toString maps to the aliases of its commands. Every listed
	 * command must resolve to a method, because m is used unchecked.
	 */
	public static Map getCommandGroups() {
		Map groups = new Hashtable();
		Map cmds = getAllCommands();
		for ( Iterator it = cmds.keySet().iterator(); it.hasNext();) {
			String commandName = (String) it.next();
			Method m = findCommandMethod( ((Class) cmds.get(commandName)), commandName);
			Command annot = m.getAnnotation(Command.class);
			List names = Arrays.asList(annot.name());
			List calcNames = (List) groups.get(annot.group().toString());
			if (calcNames == null) {
				ArrayList alist = new ArrayList();
				alist.addAll(names);
				groups.put(annot.group().toString(), alist);
			} else if (!calcNames.containsAll(names)) {
				calcNames.addAll(names);
			}
		}
		return groups;
	}
	
	/**
	 * Walks up to Object and puts superclass fields first: Base{a} with Sub{b} gives [a, b], which
	 * is also the help-text order.
	 */
	private static Field[] getAllFields(Class clazz) {
		if (clazz.equals( Object.class ) )
			return new Field[0];
		Field[] fields = clazz.getDeclaredFields();
		Field[] sup = getAllFields(clazz.getSuperclass());
		Field[] f = new Field[fields.length+sup.length];
		System.arraycopy( sup,0,f,0,sup.length);
		System.arraycopy( fields, 0, f, sup.length, fields.length);		
		return f;
	}
	
	/**
	 * Only the class's own declared methods count, so getters and setters inherited by the builder
	 * are not found.
	 */
	private static Method[] getMethodsOf(Class clazz) {
		if ( clazz.equals( Object.class ) )
			return new Method[0];
		return clazz.getDeclaredMethods();
	}
	
	/**
	 * Matches by name alone; with overloads, whichever getDeclaredMethods lists first is taken.
	 */
	private static Method findMethodByName( Class clazz, String name ) {
		Method[] methods = getMethodsOf(clazz);
		for ( int i=0; i<methods.length; i++ ) {
			if ( methods[i].getName().equals(name) )
				return methods[i];
		}
		return null;
	}
	
/**
 * Wraps one Parameter field with a builder instance: it reads the current value through the
 * getter, writes a value through the setter, and renders one help line.
 */
public static class CalculatorParameter {

		
		/**
		 * Turns current values into help text: null and NaN become "not set", enum constants
		 * become their Parameter name, and Doubles have each comma replaced with a dot. Other
		 * objects are returned unchanged.
		 */
		private static CalculatorFormatter defaultFormatter = new CalculatorFormatter() {
			@Override
			public Object format(Object object) {
				
				if ( object == null )
					return "not set";
				
				if ( object.getClass().isEnum() ) {
					// The constant's field is found by comparing field names with toString(), so a
					// non-empty Parameter name replaces the constant's own text.
					Field[] fields = object.getClass().getFields();
					for ( int i=0; i<fields.length; i++ ) {
						if ( fields[i].getName().equals( object.toString() ) ) {
							Parameter p = fields[i].getAnnotation(Parameter.class);
							if ( p != null ) {
								if ( p.name() != null && p.name().length() > 0 )
									return p.name();
							}
						}
					}
				}
				if ( object instanceof Double ) {
					if ( Double.isNaN(((Double)object).doubleValue()) )
						return "not set";
					else
						return super.format(object).toString().replace(',', '.');
				} else
					return object;
			}
		};
		
		private final Field field;
		private Parameter annotation;
		private Method setterMethod;
		private Method getterMethod;
		/**
		 * Set only by the three-argument constructor; while null, the help line shows the
		 * builder's current value instead.
		 */
		private String defaultValue;
		private CalculatorBuilder builder;
		
		/**
		 * Gives the help option a Parameter annotation so it can be rendered like a builder
		 * parameter; getValue treats it specially.
		 */
		@Parameter( name="help", shortName="h", description="this help message")
		static String help = "";

		/**
		 * If the builder cannot be instantiated, the trace is printed and builder stays null.
		 */
		protected CalculatorParameter(Field field, Class builderClass)  {
			this.field = field;
			this.annotation = this.field
					.getAnnotation(Parameter.class);
			try {
				this.builder = (CalculatorBuilder) builderClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Takes this parameter's value from space-separated "name=value" tokens, matching name or
		 * shortName ignoring case. Example: "type=x h=" gives "x" for a parameter named type; "h="
		 * is skipped because nothing follows '='.
		 */
		protected CalculatorParameter(Field field, Class builderClass,
				String defaultString) {
			this (field, builderClass);
			String[] defaults = defaultString.split(" ");
			for (int i = 0; i < defaults.length; i++) {
				int idx = defaults[i].indexOf('=');
				
				String paramName = (idx > -1 && idx < defaults[i].length() - 1) ? defaults[i]
						.substring(0, idx)
						: null;

				if (paramName != null 
						&& (paramName.equalsIgnoreCase(this.annotation.name()) || 
								paramName.equalsIgnoreCase(this.annotation.shortName()))) {
					this.defaultValue = defaults[i].substring(idx + 1);
					break;
				}
			}
		}
		
		/**
		 * Uses the given builder, so setValue writes to the builder being configured rather than a
		 * new instance.
		 */
		protected CalculatorParameter(Field field, CalculatorBuilder builder) {
			this.field = field;
			this.annotation = this.field
					.getAnnotation(Parameter.class);
			this.builder = builder;
		}
		
		/**
		 * Builds "    -h " or seven spaces, then a space and "--name", so both forms are eight
		 * characters wide before the name. The description, enum choices and "(default: ...)"
		 * follow and are wrapped.
		 */
		protected String getHelpText(int helpTextGap) {
			StringBuilder header = new StringBuilder();
			if ( getShortname().length() > 0 )
				header.append("    -").append(getShortname()).
					append(" ");
			else
				header.append("       ");
			
			header.append(" ");
			
			StringBuffer nameBuffer = new StringBuffer();
			nameBuffer.append("--").append(this.getName());
			
			String desc = getDescriptionText();
			String defval = defaultValue;
			if(defval == null) {
				// The static separator is switched to " : " only while this value is formatted,
				// then restored.
				String sep = CalculatorFormatter.separator;
				CalculatorFormatter.separator = " : ";				
				defval = getValue() == null ? "not set" : defaultFormatter.convert(getValue()).getResult();
				CalculatorFormatter.separator = sep;
			}
			// An empty default text, as from the help field, adds no "(default: ...)" suffix.
			defval = defval.length() > 0 ? new StringBuilder(" (default: ").append(defval).append(")").toString() :defval;
			
			header.append(nameBuffer);
			StringBuilder descBuffer = new StringBuilder(desc);
			descBuffer.append(defval);
			
			return wrapText(header, descBuffer, helpTextGap) + "\n";
		}
		
		/**
		 * Pads the option part to the gap column, leaving at least one space. It breaks the text
		 * at the last space at or before each 79-column limit, replacing that space with a newline
		 * plus gap spaces. Example: 100 characters with a space at 70 break there. With no space
		 * past the gap column, it breaks mid-word at the limit.
		 */
		private static String wrapText(StringBuilder helpText,
				StringBuilder helpDesc, int helpTextGap) {
			final int wrapWidth = 79;

			helpText.append(" ");
			while (helpText.length() < helpTextGap ) {
				helpText.append(" ");
			}

			StringBuilder gapBuilder = new StringBuilder();
			for (int i = 0; i < helpTextGap; i++) {
				gapBuilder.append(" ");
			}
			String gap = gapBuilder.toString();
					
			helpText.append(helpDesc);
			
			boolean linebreak = false;
			int pointer = helpText.indexOf("\n");
			
			// Starts at the first existing newline when it lies inside the first line, otherwise
			// at the wrap width.
			if (pointer <= 0 || pointer >= wrapWidth) {
                pointer = wrapWidth;
            }
			while (pointer <  helpText.length() ) {
				int newPointer =helpText.indexOf("\n", pointer);
				
				// An existing newline within the next width gets the gap indent after it instead
				// of a new break.
				if ( newPointer > 0 && newPointer < pointer + wrapWidth ) {
					helpText.insert(newPointer+1, gap);
					linebreak = true;
					pointer = newPointer + 1;
				} else {
					newPointer = helpText.lastIndexOf(" ", pointer);
					if ( newPointer > helpTextGap ) {
						pointer = newPointer;
						if (!linebreak) {
							helpText.delete(pointer, pointer+1);
						}
					}
					if (!linebreak) {
						helpText.insert(pointer, "\n" + gap);
					}
					linebreak = false;
					// The next limit lies wrapWidth columns past the inserted newline, so
					// continuation lines, gap included, stay within 79 characters.
					pointer += wrapWidth + 1;
				}
			}
			
			return helpText.toString();
		}

		public String getName() {
			return annotation.name();
		}
		
		public String getShortname() {
			return annotation.shortName();
		}

		/**
		 * Enum choices follow the description after two spaces, or stand alone when the
		 * description is empty.
		 */
		private String getDescriptionText() {
			
			final String desc = annotation.description();
			if( desc.length() > 0 ) {
				return desc + getEnumOptionsText( "  " );
			}
			return getEnumOptionsText( "" );
		}

		/**
		 * Lists the Parameter-annotated fields declared by the field's type. Example: A with name
		 * "a" and description "first", and B with empty name and description, give prefix +
		 * "[a(first) | B]". Types without such fields give "".
		 */
		private String getEnumOptionsText(String prefix) {
			
			final Field[] fields =  field.getType().getDeclaredFields();
			StringBuilder retval = new StringBuilder();
			boolean first = true;
			for ( int i=0; i<fields.length; i++ ) {
				Parameter param = fields[i].getAnnotation(Parameter.class);
				if ( param != null ) {
					if ( !first ) {
						retval.append(" | ");
					}
					retval.append( (param.name().length() == 0) ? fields[i].getName() : param.name() );
					if ( param.description().length() > 0 )
						retval.append("("+param.description()+")");
					first = false;
				}
			}
			
			return first ? "" : prefix+"["+retval.toString()+"]";
		}

		private Object getValue() {
			if ( getterMethod == null ) {
				// Example: field "count" gives getter "getCount", and a boolean or Boolean field
				// "flag" gives "isFlag".
				String methodSuffix = field.getName().substring(0,1).toUpperCase() + field.getName().substring(1);
				try {
					String methodPrefix = (field.getType().equals(Boolean.class) || field.getType().equals(boolean.class)) ? "is" : "get";

					getterMethod = findMethodByName(builder.getClass(), methodPrefix + methodSuffix);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				
				if ( getterMethod == null ) {
					// The help field has no getter on builders, so it reports an empty value.
					if ( this.annotation.name().equalsIgnoreCase("help")){
						return "";
					}
				}
			}
			
			try {
				return getterMethod.invoke(builder, new Object[] {});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Finds the setter "set" plus the capitalized field name on the builder's own class,
		 * caching it after the first lookup. Reflection errors are printed, not thrown, and the
		 * value is then left unset.
		 */
		private void setValue( Object value ) {
			if ( setterMethod == null ) {
				String methodSuffix = field.getName().substring(0,1).toUpperCase() + field.getName().substring(1);
				try {
					setterMethod = findMethodByName(builder.getClass(), "set" + methodSuffix);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			
			try {
				setterMethod.invoke(builder, new Object[] {value});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public String toString() {
			return this.getName() + " " + super.toString();
		}

		/**
		 * The field's declared type decides: boolean and Boolean fields give 1, all other types 2.
		 */
		public int getParameterCount() {
			return  (field.getType().equals(Boolean.class) || field.getType().equals(boolean.class)) ? 1 : 2;
		}
	}
}
