/*
 * Runs SmallWorld.main end to end on small graphs written as LongWritable edge pairs to graph.seq,
 * then reads out/part-r-00000 as the distance histogram, one "distance\tcount" row per line. The
 * @Before step deletes output folders and denom.txt left by earlier runs so each test starts
 * fresh. Each test then checks either the printed edge count, the histogram rows, the twenty-round
 * limit or how a blocked denom file makes main throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs SmallWorld.main as a user does. Surefire runs it in target/test-run, since the driver
 * writes denom.txt and bfs-N-out into the working folder.
 */
public class SmallWorldTest
{
  @Before
  public void clean()
  {
    for (File file : new File(".").listFiles()) {
      String name = file.getName();
      // String.matches must match the whole name, so graph.seq and other files are kept.
      if (name.matches("bfs-\\d+-out|denom\\.txt|out")) {
        FileUtil.fullyDelete(file);
      }
    }
  }

  private static void writeGraph(long[][] edges)
    throws Exception
  {
    try (SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(),
        SequenceFile.Writer.file(new Path("graph.seq")),
        SequenceFile.Writer.keyClass(LongWritable.class),
        SequenceFile.Writer.valueClass(LongWritable.class))) {
      for (long[] edge : edges) {
        // Each row becomes one record, the source as key and the destination as value.
        writer.append(new LongWritable(edge[0]), new LongWritable(edge[1]));
      }
    }
  }

  private static List<String> histogram()
    throws Exception
  {
    return Files.readAllLines(new File("out/part-r-00000").toPath());
  }

  @Test
  public void chainGivesHistogramOfDirectedDistances()
    throws Exception
  {
    // 1<->2, 2->3->4->2: from 3, node 1 is 3 steps away; from 1, node 4 is 3 steps away.
    writeGraph(new long[][] {{1, 2}, {2, 1}, {2, 3}, {3, 4}, {4, 2}});
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // The tee keeps output on the console while capturing it, and the finally block restores
    // System.out even when main throws.
    System.setOut(new PrintStream(new TeeOutputStream(console, printed), true));
    try {
      // The last argument 1 as denom makes every node a source, and "-D" passes a setting that
      // asks for two reducers.
      SmallWorld.main(new String[] {"-D", "mapreduce.job.reduces=2", "graph.seq", "out", "1"});
    }
    finally {
      System.setOut(console);
    }
    assertTrue(printed.toString().contains("Read in 5 edges"));
    // Tracing the graph: distance 0 gives 4 rows (each node to itself), distance 1 gives 5,
    // distance 2 gives 5 and distance 3 gives 2 (1 to 4 and 3 to 1).
    assertEquals(Arrays.asList("0\t4", "1\t5", "2\t5", "3\t2"), histogram());
  }

  @Test
  public void searchStopsAfterTwentyRounds()
    throws Exception
  {
    // Edges i to i+1 give a directed chain of 23 nodes, 0 to 22.
    long[][] chain = new long[22][];
    for (int i = 0; i < 22; ++i) {
      chain[i] = new long[] {i, i + 1};
    }
    writeGraph(chain);
    SmallWorld.main(new String[] {"graph.seq", "out", "1"});
    assertTrue(new File("bfs-20-out").exists());
    assertFalse(new File("bfs-21-out").exists());
    List<String> lines = histogram();
    // Sources 0 to 3 reach a node 19 steps on; nothing further is counted.
    assertEquals("19\t4", lines.get(lines.size() - 1));
  }

  @Test
  public void largeDenomSeedsNoSource()
    throws Exception
  {
    writeGraph(new long[][] {{1, 2}, {2, 1}, {2, 3}});
    // With Long.MAX_VALUE as denom no node is seeded, so the output file exists but holds no rows.
    SmallWorld.main(new String[] {"graph.seq", "out", Long.toString(Long.MAX_VALUE)});
    assertEquals(Arrays.asList(), histogram());
  }

  @Test
  public void denomFileThatCannotBeWrittenOrReadStopsTheRun()
    throws Exception
  {
    writeGraph(new long[][] {{1, 2}, {2, 1}});
    String[] args = {"graph.seq", "out", Long.toString(Long.MAX_VALUE)};
    // A folder where the local denom file is to be written.
    File source = new File("denom.txt-source");
    // The folder blocks writing the local denom file, and deleting it in finally lets the second
    // check run on its own.
    source.mkdir();
    try {
      assertThrows(IOException.class, () -> SmallWorld.main(args));
    }
    finally {
      source.delete();
    }
    // A folder where the cache file goes: SeedReducer cannot read it, and the load job fails.
    new File("denom.txt").mkdir();
    assertThrows(IOException.class, () -> SmallWorld.main(args));
    // The failed run leaves no out folder behind.
    assertFalse(new File("out").exists());
  }
}
