package wt.facade.cli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The Interface CommandAttribute.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandAttribute {

	/**
	 * Name.
	 *
	 * @return the string
	 */
	public String name();

	/**
	 * Description.
	 *
	 * @return the string
	 */
	public String description();
	
	/**
	 * Names of the constituent commands, if this is a composite command.
	 *
	 * @return the string[]
	 */
	public String[] composite() default {""};

	/**
	 * Options attribute.
	 *
	 * @return the options attribute[]
	 */
	public OptionsAttribute[] optionsAttribute() default {};

}
