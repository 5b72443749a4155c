/*
 * Passes every edge record through unchanged and, with probability 1/denom per node, also emits
 * UPDATE(node, 0) keyed by that node, which makes it a BFS source at distance zero from itself.
 * denom comes from the single cache file the driver registers, read once in setup before any
 * reduce call.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.hadoop.filecache.DistributedCache;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Reducer;

public class SeedReducer extends Reducer<LongWritable, Record, LongWritable, Record>
{
  private Record record = new Record();
  private static long denom;

  public void setup(Reducer.Context context)
  {
    // Read denom from distributed cache
    try {
      Path[] cacheFiles = DistributedCache.getLocalCacheFiles(context.getConfiguration());
      Path denomFile = cacheFiles[0];
      BufferedReader reader = new BufferedReader( new FileReader(denomFile.toUri().getPath()) );
      String line = reader.readLine();
      reader.close();
      // Long.decode also accepts 0x hex and leading-zero octal forms.
      denom = Long.decode(line);
    }
    catch (IOException e) {
      System.err.println("IOException reading denom from distributed cache");
      System.err.println(e.toString());
      throw new IllegalStateException(e);
    }
    
  }

  public void reduce(LongWritable key, Iterable<Record> values, Context context)
  {
    for(Record value : values) {
      try {
        context.write(key, value);
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
      catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    
    // based on probability (1/denom), emit update
    if (Math.random() < 1.0/denom) {
      // Example: denom 1000 seeds about one node in a thousand, and denom 1 seeds every node;
      // since 1.0/0 is infinity, denom 0 also seeds every node.
      record.set(Kind.UPDATE, key.get(), 0);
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
}
