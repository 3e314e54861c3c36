// Stand-in for the platform's copy summary event of the method context.
package wt.events.summary;

public class CopySummaryEvent {
}
