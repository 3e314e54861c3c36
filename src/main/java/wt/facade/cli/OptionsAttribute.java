package wt.facade.cli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One option of a command, declared inside {@link CommandAttribute#optionsAttribute()}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionsAttribute {

	/** One-letter name, given as "-x". */
	public String shortName();

	/** Long name, given as "--name". */
	public String longName();

	/** Key of the description in the bundle named by rbName. */
	public String description();

	/** Whether the option must be given. */
	public boolean isRequired() default false;

	/** Whether the option takes an argument. */
	public boolean hasArg() default false;

	/** Whether the argument of the option must be given. */
	public boolean isArgValueRequired() default false;

	/** Resource bundle holding the description. */
	public String rbName() default "";

	/** Short names of the options that exclude this one, separated by ':'. */
	public String mutexOptions() default "";
}
