// Stand-in for the maker's query library (not served by any registry): the comparators of a Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
	int EQUAL = 0;
	int LIKE = 2;
	int IN = 8;
}
