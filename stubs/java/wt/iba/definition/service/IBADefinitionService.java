// Stand-in for the platform's attribute definition service interface, looked up by IBADefinitionHelper.
package wt.iba.definition.service;

public interface IBADefinitionService {
}
