package wt.fv;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.io.ObjectStreamException;

@GenAsEnumeratedType(supportedAPI = SupportedAPI.PUBLIC)
public class FvMountStatus extends _FvMountStatus implements Cloneable {

    public static final FvMountStatus VALID = toFvMountStatus("VALID");
    public static final FvMountStatus INVALID = toFvMountStatus("INVALID");

    public static final FvMountStatus UNKNOWN = toFvMountStatus("UNKNOWN");
    public static final FvMountStatus DOES_NOT_EXISTS = toFvMountStatus("DOES_NOT_EXISTS");
    public static final FvMountStatus NOT_A_DIRECTORY = toFvMountStatus("NOT_A_DIRECTORY");
	public static final FvMountStatus DUPLICATE = toFvMountStatus("DUPLICATE");
    public static final FvMountStatus READ_ONLY = toFvMountStatus("READ_ONLY");
	public static final FvMountStatus NOT_ALL_VALID = toFvMountStatus("NOT_ALL_VALID");
	/**
	 * Carries the per-instance description that newFvMountStatus sets and readResolve keeps.
	 */
	private String message;
    
    public String getMessage() {
    	return message;
    }

	public void setMessage(String message) {
		this.message = message;
	}

    
    /****
     * Copies the internal state of the enumerated value and adds a status description
     *
     * @param wteRate internal state to copy
     * @param description status description
     * @return new enum with specified status description
     */
    public static FvMountStatus newFvMountStatus(FvMountStatus wteRate,
	    String description) {
    	// Looks the value up again by its string form and sets the description on a copy of it,
    	// so the shared value and other copies keep their own.
    	FvMountStatus _new;
    	try {
    		_new = (FvMountStatus) toFvMountStatus(wteRate.toString()).clone();
    	} catch (CloneNotSupportedException e) {
    		throw new InternalError(e);
    	}
		_new.message = description;
		return _new;
    }
    
    protected FvMountStatus() {
    }

    @Override
    protected Object readResolve() throws ObjectStreamException {
        // Maps the read value back through toFvMountStatus, unless it carries a message, in which
        // case the read instance is kept so the description survives deserialization.
        if (this.message != null) {
            return this;
        }
        FvMountStatus wteRate = toFvMountStatus(this.toString());
        return wteRate;
    }
}
