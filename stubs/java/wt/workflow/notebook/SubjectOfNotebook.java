// Stand-in for the platform's notebook subject: an object notebooks can be kept for.
package wt.workflow.notebook;

import wt.fc.Persistable;

public interface SubjectOfNotebook extends Persistable {
}
