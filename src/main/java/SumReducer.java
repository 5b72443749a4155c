/*
 * Adds up the LongWritable counts for each key and writes one total. It serves as both combiner
 * and reducer in the histogram job, which works because a sum can be built from partial sums.
 */
import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Reducer;

public class SumReducer extends Reducer<LongWritable, LongWritable, LongWritable, LongWritable>
{
  public void reduce(LongWritable key, Iterable<LongWritable> values, Context context)
  {
    long sum = 0;

    // collect all values for this node
    for(LongWritable value : values) {
      sum += value.get();
    }
    
    // pass through
    try {
      context.write(key, new LongWritable(sum));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    
  }
}
