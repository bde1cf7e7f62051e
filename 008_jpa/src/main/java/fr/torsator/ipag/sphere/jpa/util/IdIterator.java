/*
 * Iterates over integer ids and turns them into a query-language condition. The public
 * constructors pick a delegate: a ListIdIterator over a copied list, or a RangeIdIterator over an
 * inclusive range. hasNext, next, toQL and toString all forward to that delegate. The nested
 * classes extend IdIterator themselves and override each of these methods, so their own delegate
 * is never read.
 */
package fr.torsator.ipag.sphere.jpa.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An integer id iterator
 * @param <D> the delegate class
 */
public class IdIterator<D extends IdIterator> implements Iterator<Integer> {

	/**
	 * Set only by the list and range constructors; the no-arg constructor leaves it null.
	 */
	private D delegate;

	public IdIterator() {
	}

	public IdIterator(List<Integer> ids) {
		setDelegate((D) new ListIdIterator(ids));
	}

	public IdIterator(int idInf, int idSup) {
		setDelegate((D) new RangeIdIterator(idInf, idSup));
	}

	protected final void setDelegate(D delegate) {
		this.delegate = delegate;
	}

	protected final D getDelegate() {
		return delegate;
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public Integer next() {
		return delegate.next();
	}


	public String toQL(String id) {
		return delegate.toQL(id);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}


	protected static class RangeIdIterator extends IdIterator {

		private static final String TOSTRING_PATTERN = "ids from %d to %d";
		/**
		 * The arguments are the id expression, idInf and idSup, so "x" with 3 and 7 gives "x <= 7
		 * and x >= 3", inclusive at both ends like the iteration.
		 */
		private static final String QL_PATTERN = "%1$s <= %3$s and %1$s >= %2$s";

		private final int idInf;
		private final int idSup;
		private int id;


		RangeIdIterator(int idInf, int idSup) {
			this.idInf = idInf;
			this.idSup = idSup;
			// Yields idInf up to idSup, e.g. 3..7 gives 3, 4, 5, 6, 7. It yields nothing when
			// idInf > idSup.
			this.id = idInf;
		}

		@Override
		public boolean hasNext() {
			return (id <= idSup);
		}

		@Override
		public Integer next() {
			// Returns the current id, then moves on; nothing here stops at idSup, so callers check
			// hasNext first.
			return id++;
		}

		@Override
		public String toQL(String id) {
			return String.format(QL_PATTERN, id, idInf, idSup);
		}

		@Override
		public String toString() {
			return String.format(TOSTRING_PATTERN, idInf, idSup);
		}
	}

	protected static class ListIdIterator extends IdIterator {

		private static final String TOSTRING_PATTERN = "list of %d ids";
		/**
		 * The ids are bracketed: ids 4 and 9 give "x in (4,9)", and an empty list gives "x in (null)",
		 * which matches no row.
		 */
		private static final String QL_PATTERN = "%1$s in (%2$s)";

		private List<Integer> ids;
		private Iterator<Integer> it;

		ListIdIterator() {
			this(Collections.EMPTY_LIST);
		}

		ListIdIterator(Collection<Integer> ids) {
			setIds(ids);
		}

		protected final void setIds(Collection<Integer> ids) {
			// Copies the ids, so later changes to the caller's collection affect neither iteration
			// nor toQL, and restarts the iteration at the first id.
			this.ids = new ArrayList<>(ids);
			it = this.ids.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public Integer next() {
			return it.next();
		}

		/**
		 * Counts all ids, including those already returned by next.
		 */
		public int size() {
			return ids.size();
		}

		@Override
		public String toQL(String id) {
			return String.format(QL_PATTERN, id, ids.isEmpty() ? "null" : ids.stream().map(i -> String.valueOf(i)).collect(Collectors.joining(",")));
		}

		@Override
		public String toString() {
			return String.format(TOSTRING_PATTERN, this.ids.size());
		}

	}


}
