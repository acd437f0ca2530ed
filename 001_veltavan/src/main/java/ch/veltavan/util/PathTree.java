/*
 * Stores separator-delimited paths as a tree of nodes keyed by segment name. It answers whether a
 * path was added whole or is a prefix of an added path. addPath walks the tokens, creating nodes
 * as needed, and marks the last node; both queries walk the same way through getLastNodeOf without
 * creating anything.
 */
package ch.veltavan.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PathTree {
	private String separator;
	private Node root;

  private static class Node {
    private Map<String, Node> children = new HashMap<String, Node>();
    private boolean pathEnd;

    Node() {
      children = new HashMap<String, Node>();
    }

    Node getChild(String childName) {
      return children.get(childName);
    }

    Node getOrCreateChild(String childName) {
      Node child = children.get(childName);
      if (child == null) {
        child = new Node();
        children.put(childName, child);
      }
      return child;
    }

    void setPathEnd(boolean _pathEnd) {
      pathEnd = _pathEnd;
    }

    boolean isPathEnd() {
      return pathEnd;
    }

  }

	public PathTree(char _separator){
		separator = String.valueOf(_separator);
		root = new Node();
	}
  
	public void addPath(String pathString){
    // StringTokenizer skips empty tokens, so "a//b", "/a/b/" and "a/b" store the same path, and an
    // empty string marks the root itself.
    StringTokenizer st = new StringTokenizer(pathString, separator);
    Node node = root;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      node = node.getOrCreateChild(token);
    }
    node.setPathEnd(true);
	}

  public boolean contains(String pathString){
    Node lastNode = getLastNodeOf(pathString);
    if (lastNode != null && lastNode.isPathEnd()) return true;
    else return false;
  }
  
  /**
   * True for any prefix of an added path: after addPath("a/b/c"), both "a/b" and "a/b/c" match
   * here, while contains matches only "a/b/c".
   */
  public boolean containsAsInitialPart(String pathString){
    if (getLastNodeOf(pathString) != null) return true;
    else return false;
  }
  
  private Node getLastNodeOf(String pathString){
    StringTokenizer st = new StringTokenizer(pathString, separator);
    Node node = root;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      node = node.getChild(token);
      if (node == null){
        return null;
      }
    }
    return node;
  }
}
