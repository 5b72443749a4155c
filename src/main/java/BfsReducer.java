import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Runs one BFS round for a node. It rebuilds the node's adjacency and its best distance from each
 * source. Each distance that improved is passed on, plus one, to every neighbour.
 */
public class BfsReducer extends Reducer<LongWritable, Record, LongWritable, Record>
{
  public void reduce(LongWritable key, Iterable<Record> values, Context context)
  {
    HashSet<Long> adj = new HashSet<Long>();
    HashMap<Long,Long> dists = new HashMap<Long,Long>();
    // Sources whose distance improved during this round.
    HashSet<Long> updated = new HashSet<Long>();

    // collect all values for this node
    for(Record value : values) {
      switch(value.kind) {
        case EDGE:
          // build up adjacency list
          adj.add(value.value);
          break;
        case UPDATE:
          // update might have a smaller distance
          if(dists.containsKey(value.node)) {
            // only update if it is strictly less than the current value
            if (value.value < dists.get(value.node)) {
              // since it has been updated, mark it as changed
              dists.put(value.node, value.value);
              updated.add(value.node);
            }
          }
          else {
            dists.put(value.node, value.value);
            updated.add(value.node);
          }
          break;
        case DIST:
          // regardless of anything else, always take distance from DIST records
          // (and wipe out a corresponding UPDATE regardless of its distance)
          dists.put(value.node, value.value);
          updated.remove(value.node);
          break;
      }
    }
    
    // copy adjacency lists for this key
    for (Long neighbour : adj) {
      try {
        // Edges are written again so the next round still has the adjacency.
        context.write(key, new Record(Kind.EDGE, key.get(), neighbour));
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
      catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    
    // output distances
    for (Long source : dists.keySet()) {
      try {
        context.write(key, new Record(Kind.DIST, source, dists.get(source)));
        
        // output new distances only on updated ones
        if (updated.contains(source)) {
          // A nonzero count keeps the driver's loop running.
          context.getCounter(Kind.UPDATE).increment(1);
          for (Long neighbour : adj) {
            // Keyed by the neighbour; the source stays the same. Example: distance 2 from source 7
            // sends UPDATE(7, 3) to each neighbour.
            context.write(new LongWritable(neighbour), new Record(Kind.UPDATE, source, dists.get(source)+1));
          }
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
}
