// Stand-in for androidx.webkit's TracingConfig; compat/TracingUtil names it only as a type.
package o1;

public class TracingConfig {
}
