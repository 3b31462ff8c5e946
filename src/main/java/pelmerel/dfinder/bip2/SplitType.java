/*
 * Enumeration with three constants: IN, OUT and BOTH.
 */
package pelmerel.dfinder.bip2;

public enum SplitType {IN,OUT, BOTH}
