/*
 * Runs the computation as a chain of Hadoop jobs built from one Configuration. A load job seeds
 * random BFS sources, then BFS rounds spread distances until no update is emitted or 20 rounds
 * pass, and a final job writes a distance histogram. Round i reads the sequence-file directory
 * bfs-i-out and writes bfs-(i+1)-out. The arguments left after generic options are the edge input
 * path, the histogram output path and denom.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.filecache.DistributedCache;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class SmallWorld
{
  public static void main(String[] args)
    throws Exception
  {
    Configuration conf;
    String denom;
    Job job;
    int iter;
    boolean done = false;

    GenericOptionsParser options = new GenericOptionsParser(args);
    conf = options.getConfiguration();
    
    // Hadoop options such as -D are stripped here, so args[0] to args[2] index only the program's
    // own arguments.
    args = options.getRemainingArgs();
    denom = args[2];

    // save denom to the distributed cache
    try {

      // Create a distributed cache file
      Path srcPath = new Path("denom.txt-source");
      Path dstPath = new Path("denom.txt");
      BufferedWriter writer = new BufferedWriter( new FileWriter(srcPath.toString()) );
      writer.write(denom);
      writer.newLine();
      writer.close();
      FileSystem fs = FileSystem.get(conf);
      // The local file is deleted after copying and any existing denom.txt is overwritten; the
      // relative path resolves against the filesystem's working directory.
      fs.copyFromLocalFile(true, true, srcPath,  dstPath);
      // This is registered before any Job is built from conf, so every job's copy of the
      // configuration carries the cache file.
      DistributedCache.addCacheFile( dstPath.toUri(), conf );

    } catch (IOException e) {
      // Without the cache file SeedReducer cannot read denom, so the run stops here.
      System.err.println("IOException writing to distributed cache");
      System.err.println(e.toString());
      throw e;
    }


    //   ____ _____ _    ____ _____ 
    //  / ___|_   _/ \  |  _ \_   _|
    //  \___ \ | |/ _ \ | |_) || |  
    //   ___) || / ___ \|  _ < | |  
    //  |____/ |_/_/   \_\_| \_\|_|  
    //                               
    job = new Job(conf, "load graph");
    job.setJarByClass(SmallWorld.class);
    job.setMapOutputKeyClass(LongWritable.class);
    job.setMapOutputValueClass(Record.class);
    job.setOutputKeyClass(LongWritable.class);
    job.setOutputValueClass(Record.class);
    job.setMapperClass(EdgeMapper.class);
    job.setReducerClass(SeedReducer.class);
    job.setInputFormatClass(SequenceFileInputFormat.class);
    job.setOutputFormatClass(SequenceFileOutputFormat.class);
    FileInputFormat.addInputPath(job, new Path(args[0]));
    FileOutputFormat.setOutputPath(job, new Path("bfs-0-out"));
    if (!job.waitForCompletion(true)) {
      throw new IOException("Job load graph failed");
    }
    // EdgeMapper increments the EDGE counter once per input pair.
    System.out.println("Read in "+job.getCounters().findCounter(Kind.EDGE).getValue()+" edges");

    //  ____  _____ ____  
    // | __ )|  ___/ ___| 
    // |  _ \| |_ | |     
    // | |_) |  _|| |___  
    // |____/|_|   \____| 
    //                    
    done = false;
    // After the loop, iter names the last output directory: a run that ends after rounds 0 and 1
    // leaves iter at 2, which matches bfs-2-out.
    for(iter=0; !done && iter<20; ++iter)
    {
      // No mapper is set, so the default Mapper passes each (node, Record) pair through and
      // BfsReducer sees all records for a node together.
      job = new Job(conf, "bfs"+iter);
      job.setJarByClass(SmallWorld.class);
      job.setMapOutputKeyClass(LongWritable.class);
      job.setMapOutputValueClass(Record.class);
      job.setOutputKeyClass(LongWritable.class);
      job.setOutputValueClass(Record.class);
      job.setReducerClass(BfsReducer.class);
      job.setInputFormatClass(SequenceFileInputFormat.class);
      job.setOutputFormatClass(SequenceFileOutputFormat.class);
      FileInputFormat.addInputPath(job, new Path("bfs-"+iter+"-out"));
      FileOutputFormat.setOutputPath(job, new Path("bfs-"+(iter+1)+"-out"));
      job.waitForCompletion(true);
      
      // BfsReducer adds one to UPDATE per node and source whose distance improved, so zero means
      // no UPDATE records were sent and a further round would change nothing.
      done = (job.getCounters().findCounter(Kind.UPDATE).getValue() == 0);
    }


    //  _   _ ___ ____ _____ 
    // | | | |_ _/ ___|_   _|
    // | |_| || |\___ \ | |  
    // |  _  || | ___) || |  
    // |_| |_|___|____/ |_|  
    //                       
    job = new Job(conf, "hist");
    job.setJarByClass(SmallWorld.class);
    job.setMapOutputKeyClass(LongWritable.class);
    job.setMapOutputValueClass(LongWritable.class);
    job.setOutputKeyClass(LongWritable.class);
    job.setOutputValueClass(LongWritable.class);
    job.setMapperClass(HistMapper.class);
    // Summing is associative, so SumReducer can pre-add counts on the map side as a combiner.
    job.setCombinerClass(SumReducer.class);
    job.setReducerClass(SumReducer.class);
    job.setInputFormatClass(SequenceFileInputFormat.class);
    job.setOutputFormatClass(TextOutputFormat.class);
    FileInputFormat.addInputPath(job, new Path("bfs-"+iter+"-out"));
    FileOutputFormat.setOutputPath(job, new Path(args[1]));
    // A single reducer writes one text file that holds every distance and its count, ordered by
    // distance.
    job.setNumReduceTasks(1);
    job.waitForCompletion(true);
    
  }
}
