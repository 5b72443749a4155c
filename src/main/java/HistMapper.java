/*
 * Emits one (distance, 1) pair per DIST record and drops every other kind, so summing by key gives
 * how many (node, source) pairs lie at each distance.
 */
import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Mapper;

public class HistMapper extends Mapper<Object, Record, LongWritable, LongWritable>
{
  private final static LongWritable ONE = new LongWritable(1);

  public void map(Object key, Record value, Context context)
  {
    try {
      if (value.kind == Kind.DIST) {
        context.write(new LongWritable(value.value), ONE);
      }
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
