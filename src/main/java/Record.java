/*
 * Writable triple passed between jobs: for EDGE, node is the source endpoint and value the
 * neighbour; for UPDATE and DIST, node is the search source and value a distance.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Record
implements
  org.apache.hadoop.io.Writable
{
  public Kind kind;
  public long node;
  public long value;

  public Record(Kind kind, long node, long value)
  {
    this.kind = kind;
    this.node = node;
    this.value = value;
  }

  public Record()
  {
    // Hadoop needs a no-argument constructor to create instances before readFields fills them.
    this(Kind.EDGE, 0, 1);
  }

  public void write(DataOutput out)
    throws IOException
  {
    out.writeUTF(kind.name());
    out.writeLong(node);
    out.writeLong(value);
  }

  public void readFields(DataInput in)
    throws IOException
  {
    kind = Kind.valueOf(in.readUTF());
    node = in.readLong();
    value = in.readLong();
  }

  public final void set(Kind kind, long node, long value)
  {
    this.kind = kind;
    this.node = node;
    this.value = value;
  }

  @Override
  public String toString()
  {
    return(kind.name()+": "+node+","+value);
  }
}
