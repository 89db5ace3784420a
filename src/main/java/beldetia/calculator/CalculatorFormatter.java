/*
 * Turns calculator results into text. convert boxes primitive arrays, spreads arrays and lists
 * into separate values, passes each through format and then convertSingle, and joins them with the
 * static separator into a FormattedResult. Doubles are rounded to at most two decimals with a dot,
 * and NaN becomes an empty string. FormattedResult holds either that text or an array of molecules
 * with an optional format name.
 */
package beldetia.calculator;

import beldetia.struc.Molecule;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * A class used to format results returned by {@link beldetia.calculator.Calculator}s.
 * <p>
 * The field <tt>separator</tt> is used to separate formatted
 * elements in the returned output string.
 */
public class CalculatorFormatter {
    
    /**
     * The result of a formatting operation.
     */
    public static class FormattedResult {
        
        /**
         * Stays empty for molecule results, so getResult then returns an empty string rather than
         * null.
         */
        String result = "";
        Molecule[] resultMolecules;
        String resultFormat;

        public FormattedResult(String string) {
            result = string;
        }

        public FormattedResult(Molecule[] mols, String format) {
            resultMolecules = mols;
            resultFormat = format;
        }            

        public FormattedResult(Molecule[] mols) {
            this(mols, null);
        }

        public String getResult() {
            return result;
        }

        public Molecule[] getResultMolecules() {
            return resultMolecules;
        }
        
        public boolean isMoleculeResult() {
            return resultMolecules != null;
        }
        
        @Override
        public String toString() {
            // Molecule results have no text form here, so they print as an empty string.
            return isMoleculeResult()? "": result;
        }
        
        public String getResultFormat() {
            return resultFormat;
        }
    }
    
    /**
     * Value delimiter. Multiple values returned by the calculator are delimited by this string.
     */
    public static String separator = "\t";

    
    /**
     * The pattern keeps up to two fraction digits and drops trailing zeros, e.g. 3.14159 gives
     * 3.14 and 2.0 gives 2; each formatter instance has its own.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

 
    /**
     * Converts a result (a single value, an array or a list) to a string,
     * joining multiple values with the separator.
     */
    public FormattedResult convert(Object result) {
        
        StringBuffer buf = new StringBuffer();
        // A null result yields a null FormattedResult, not an empty one.
        if (result == null) {
            return null;
        }
        List list = null;
        // Primitive arrays are not Object[], so they must be boxed before Arrays.asList can see
        // their elements; objects that are neither arrays nor lists fall to the single-value
        // branch.
        if (result.getClass().isArray() && !(result instanceof Object[])) {
            list = Arrays.asList(toBoxedArray(result));
        } else if (result instanceof Object[]) {
        	list = Arrays.asList((Object[])result);
        } else if (result instanceof List) {
        	list = (List)result;
        }        

        if (list != null) {
        	Object[] values = list.toArray();
        	for (int i = 0; i < values.length; i++) {
        	    // Every value goes through format before toString, so a null element throws
        	    // NullPointerException; e.g. double[]{1.5, NaN} becomes 1.5 followed by a tab and
        	    // an empty string.
        	    buf.append(convertSingle(format(values[i])));
                if (i < values.length-1) {
                	buf.append(separator);
                }
        	}
        } else {
        	buf.append(convertSingle(format(result)));
        }
        
        return new FormattedResult(buf.toString());
    }
    
	private Object[] toBoxedArray(Object array) {
		if (array instanceof boolean[]) {
			boolean[] originalArray = (boolean[])array;
			Boolean[] boxedArray = new Boolean[originalArray.length];
			for (int i = 0; i < boxedArray.length; i++) {
				boxedArray[i] = originalArray[i];
			}
			return boxedArray;
		} else if (array instanceof int[]) {
			int[] originalArray = (int[])array;
			Integer[] boxedArray = new Integer[originalArray.length];
			for (int i = 0; i < boxedArray.length; i++) {
				boxedArray[i] = originalArray[i];
			}
			return boxedArray;
		} else if (array instanceof double[]) {
			double[] originalArray = (double[])array;
			Double[] boxedArray = new Double[originalArray.length];
			for (int i = 0; i < boxedArray.length; i++) {
				boxedArray[i] = originalArray[i];
			}
			return boxedArray;
		}
		// Primitive arrays other than boolean, int and double come back empty, so convert then
		// yields an empty string.
		return new Object[0];
	}    

    
    /**
     * Returns the single-value string representation of the given value.
     */
    protected String convertSingle(Object value) {
        return value.toString();
    }
    
    
    public boolean needHeader() {
        return true;
    }
    

    public Object format(Object value) {
    	if (value instanceof Double) {
    		if(Double.isNaN(((Double)value).doubleValue())){
    			return "";
    		}else{
    			// DecimalFormat uses the default locale's decimal separator, so a comma is swapped
    			// for a dot to give the same output in every locale; only Double is rounded, and
    			// other numbers pass through unchanged.
    			return decimalFormat.format(value).replace(',', '.');
    		}
    	} else {
    		return value;
    	}    	
    }
    

    public String getHeader(String calculatorName) {
        return calculatorName;
    }
}
