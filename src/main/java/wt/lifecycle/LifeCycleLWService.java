package wt.lifecycle;

/**
 * The lightweight lifecycle service that LifeCycleLWHelper looks up; the slice calls none of its
 * operations.
 */
public interface LifeCycleLWService {
}
