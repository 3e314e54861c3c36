package wt.fedInfra.collaboration;

import wt.services.ServiceFactory;

/**
 * CollaborationInfo helper class.
 */
public final class CollaborationInfoHelper {

	/**
	 * CollaborationInfo service.
	 */
	public static final CollaborationInfoService service = (CollaborationInfoService) ServiceFactory.getService(CollaborationInfoService.class);

	/**
	 * Key used to skip CollaborationInfo validations.
	 */
	public static final String SKIP_COLLABORATIONINFO_VALIDATIONS = "skip_collaborationinfo_validations";
}
