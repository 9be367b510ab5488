package com.brabetor.treatments.repository.processor.benchmark;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A benchmark built on another is relaunched from the earliest date its component is relaunched
 * from, even when that date becomes known after the two were linked.
 */
public class BenchmarkDependenciesSorterTest {

	private static Date march(int day) {
		return new GregorianCalendar(2020, 2, day).getTime();
	}

	@Test
	public void earlierComponentDateReachesLinkedBenchmark() {
		BenchmarkDependenciesSorter sorter = new BenchmarkDependenciesSorter();
		sorter.registerBenchmark(1, null, null, march(10));
		sorter.registerBenchmarkDependency(2, 1, march(10), null, null);
		sorter.registerBenchmark(1, null, null, march(1));

		BenchmarkDependenciesSorter.BenchmarkEntity dependent = sorter.geBenchmarksPerLevels().get(1).get(0);
		assertEquals(2, dependent.getBenchmarkId());
		assertEquals(march(1), dependent.getLaunchFromDate());
	}
}
