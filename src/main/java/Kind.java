/**
 * Record tags: graph edge, proposed distance update, or recorded distance.
 */
public enum Kind
{
  EDGE,
  UPDATE,
  DIST;
}
