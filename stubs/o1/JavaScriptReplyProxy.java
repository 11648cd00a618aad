// Stand-in for androidx.webkit's JavaScriptReplyProxy.
package o1;

public abstract class JavaScriptReplyProxy {
}
