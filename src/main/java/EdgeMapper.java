/*
 * Turns each input edge pair into an EDGE Record keyed by its source node, and counts every edge
 * read so the driver can report the total after the load job.
 */
import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Mapper;

public class EdgeMapper extends Mapper<LongWritable, LongWritable, LongWritable, Record>
{
  private Record record = new Record();

  public void map(LongWritable key, LongWritable value, Context context)
  {
    context.getCounter(Kind.EDGE).increment(1);
    record.set(Kind.EDGE, key.get(), value.get());
    try {
      context.write(key, record);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
  
}
