package wt.ixb.automation.registry;

/**
 * One generated _RegistryFor* class per handler: create() gives the handler's registry entry.
 */
public interface RegistryForHandlers
{
	public Entry create();
}
