// Stand-in for the platform's marker of objects whose soft type is managed by the type service.
package wt.type;

public interface TypeManaged {
}
