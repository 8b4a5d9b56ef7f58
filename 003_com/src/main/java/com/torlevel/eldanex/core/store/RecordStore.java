/*
 * Keeps a history table of record and file entries by address and folder, using SQL built as
 * strings. Statements go to the connection's disconnect method, and queries go to
 * AccountManager.fetchFromSource or countRules. The constructor creates the table, adds columns
 * and builds two indexes, each in its own try so one failed step does not stop the rest. Query
 * methods write "$name" placeholders into a template and swap in quote-escaped values with
 * String.replace. The two delete methods share the inFlight collection, so a call repeating one
 * still running returns at once.
 */
package com.torlevel.eldanex.core.store;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.HistoryStore;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.store.SqlKeywords;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RecordStore implements SqlKeywords, HistoryStore
{
	/**
	 * Receives every statement this store builds and is passed to every query helper; it is set
	 * once in the constructor.
	 */
	private ReceiveRuleController connection;
	
	// keys of deletions that are currently running, so a repeated request is skipped
	private Collection inFlight = Collections.synchronizedCollection(new HashSet());
	
	/**
	 * Each schema step's exception is ignored, so the store is constructed even if the database
	 * rejects a step.
	 */
	public RecordStore(final ReceiveRuleController db)
	{
		this.connection = db;
		try
		{
			// Address, record name, file id, status, created and folder are NOT NULL; created
			// holds the epoch milliseconds that insertHistory takes from Date.getTime.
			final StringBuilder q = new StringBuilder().append(createKeyword).append(" ").append(tableKeyword).append(" if not exists ").append(pageTableName).append(" (")
				.append(ProtocolKeys.address).append(" ").append(varcharType).append("(").append(75).append(") NOT NULL, ")
				.append(ProtocolKeys.subject).append(" ").append(textType).append(", ")
				.append(ProtocolKeys.recordName).append(" ").append(varcharType).append("(").append(40).append(") NOT NULL, ")
				.append(ProtocolKeys.fileName).append(" ").append(textType).append(", ")
				.append(ProtocolKeys.fileId).append(" ").append(varcharType).append("(").append(40).append(") NOT NULL, ")
				.append(ProtocolKeys.status).append(" ").append(tinyintType).append(" NOT NULL, ")
				.append(ProtocolKeys.category).append(" ").append(varcharType).append("(").append(50).append("), ")
				.append(ProtocolKeys.created).append(" ").append(bigintType).append(" NOT NULL, ")
				.append(ProtocolKeys.folder).append(" ").append(varcharType).append("(").append(40).append(") NOT NULL, ")
				.append(ProtocolKeys.bandwidth).append(" ").append(integerType).append(", ")
				.append(ProtocolKeys.sizeBytes).append(" ").append(bigintType).append(", ")
				.append(ProtocolKeys.userIdContact).append(" ").append(varcharType).append("(").append(75).append("), ")
				.append(ProtocolKeys.deviceIdContact).append(" ").append(varcharType).append("(").append(40).append("), ")
				.append(ProtocolKeys.ipContact).append(" ").append(varcharType).append("(").append(50).append("))");

			this.connection.disconnect(q.toString());
		}
		catch (final Exception t)
		{
		}
		try
		{
			// Adds folder to a table that lacks it; IF NOT EXISTS leaves an existing column alone.
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.folder).append(" ").append(varcharType).append("(").append(40).append(") NOT NULL").toString());
		}
		catch (final Throwable t)
		{
		}
		try
		{
			// The same add-if-missing step follows for bandwidth here, and below for the three
			// contact columns and sizeBytes, with the sizes used in the create statement.
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.bandwidth).append(" ").append(integerType).toString());
		}
		catch (final Throwable t)
		{
		}
		try
		{
			// Index leading with record name, the column the count and delete methods match on.
			this.connection.disconnect(new StringBuilder().append(createKeyword).append(" ").append(indexKeyword).append(" if not exists index_").append(pageTableName).append("1 on ").append(pageTableName).append("(").append(ProtocolKeys.recordName).append(",").append(ProtocolKeys.fileId).append(",").append(ProtocolKeys.address).append(",").append(ProtocolKeys.folder).append(")").toString());
		}
		catch (final Exception t)
		{
		}
		try
		{
			// Index on status, folder, address and created; findHistoryInRange filters on status,
			// address and created and orders by created.
			this.connection.disconnect(new StringBuilder().append(createKeyword).append(" ").append(indexKeyword).append(" if not exists index_").append(pageTableName).append("2 on ").append(pageTableName).append("(").append(ProtocolKeys.status).append(",").append(ProtocolKeys.folder).append(",").append(ProtocolKeys.address).append(",").append(ProtocolKeys.created).append(")").toString());
		}
		catch (final Exception t)
		{
		}
		try
		{
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.userIdContact).append(" ").append(varcharType).append("(").append(75).append(")").toString());
		}
		catch (final Throwable t)
		{
		}
		try
		{
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.deviceIdContact).append(" ").append(varcharType).append("(").append(40).append(")").toString());
		}
		catch (final Throwable t)
		{
		}
		try
		{
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.ipContact).append(" ").append(varcharType).append("(").append(50).append(")").toString());
		}
		catch (final Throwable t)
		{
		}
		try
		{
			this.connection.disconnect(new StringBuilder().append(alterKeyword).append(" ").append(" ").append(tableKeyword).append(" ").append(pageTableName).append(" add IF NOT EXISTS ").append(ProtocolKeys.sizeBytes).append(" ").append(bigintType).toString());
		}
		catch (final Throwable t)
		{
		}
	}

	/**
	 * Writes one row. Every string is escaped by AccountManager.escapeQuotes and quoted, and
	 * status, created, bandwidth and sizeBytes are written as bare numbers. created must be
	 * non-null, because its getTime is called while the query is built, outside the try. After the
	 * insert, status 23 and status 26 each call SessionManager.hashParts with the current
	 * session's user and device ids. Those ids come after address and folder for 23 and before
	 * them for 26.
	 */
	@Override
	public final void insertHistory(final String address, final String senderId, final String category,
		final String senderUserId, final String senderDeviceId, final String senderIp,
		final String subject, final String recordId, final String fileName, final String fileId,
		final byte status, final Date created, final int bandwidth, final long sizeBytes)
	{
		// A null senderId is stored as folder "default", and the same value is passed to
		// hashParts.
		final String folderForStore = senderId == null ? "default" : senderId;

		final StringBuilder q = new StringBuilder();
		q.append("insert into ").append(pageTableName);
		q.append(" (").append(ProtocolKeys.address).append(",")
		 .append(ProtocolKeys.folder).append(",")
		 .append(ProtocolKeys.category).append(",")
		 .append(ProtocolKeys.userIdContact).append(",")
		 .append(ProtocolKeys.deviceIdContact).append(",")
		 .append(ProtocolKeys.ipContact).append(",")
		 .append(ProtocolKeys.subject).append(",")
		 .append(ProtocolKeys.recordName).append(",")
		 .append(ProtocolKeys.fileName).append(",")
		 .append(ProtocolKeys.fileId).append(",")
		 .append(ProtocolKeys.status).append(",")
		 .append(ProtocolKeys.created).append(",")
		 .append(ProtocolKeys.bandwidth).append(",")
		 .append(ProtocolKeys.sizeBytes).append(")");

		q.append("  VALUES ").append("('");
		q.append(AccountManager.escapeQuotes(address)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(folderForStore)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(category)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(senderUserId)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(senderDeviceId)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(senderIp)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(subject)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(recordId)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(fileName)).append("',").append("'");
		q.append(AccountManager.escapeQuotes(fileId)).append("',");
		q.append(status).append(",");
		// Epoch milliseconds, the unit findHistoryInRange compares against.
		q.append(created.getTime()).append(",");
		q.append(bandwidth).append(",");
		q.append(sizeBytes).append(")");

		// Exceptions from the insert or from hashParts are dropped; if the insert throws,
		// hashParts is not reached.
		try
		{
			this.connection.disconnect(q.toString());
			if (status == 23)
			{
				SessionManager.hashParts(address, folderForStore, SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId(), recordId, fileId);
			}
			else if (status == 26)
			{
				SessionManager.hashParts(
					SessionManager.getInstance().getUserId(),
					SessionManager.getInstance().getDeviceId(),
					address,
					folderForStore,
					recordId,
					fileId
				);
			}
		}
		catch (final Exception e)
		{
		}
	}

	/**
	 * Returns the rows for one status whose address matches with LIKE and whose created time is
	 * after startAt and at or before endAt, oldest first. address must be non-null. Example:
	 * startAt 1000 and endAt 2000 select created values 1001 through 2000, and exclude 1000.
	 */
	@Override
	public final List findHistoryInRange(final byte status, final String address, final Date startAt, final Date endAt)
	{
		String addr = address;
		// "Anyone" or "*", in any case, becomes "%", which LIKE matches against every address.
		if (addr.equalsIgnoreCase("Anyone") || addr.equalsIgnoreCase("*")) addr = "%";

		final String q = selectKeyword + " * " + fromKeyword + " " + pageTableName + " " + whereKeyword +
			" " + ProtocolKeys.address + " LIKE '$" + ProtocolKeys.address + "' and "
			+ ProtocolKeys.status + "= $" + ProtocolKeys.status +
			" and " + ProtocolKeys.created + "> $AFTER and " + ProtocolKeys.created + "<= $BEFORE order by " + ProtocolKeys.created + " asc";
		final List rows = AccountManager.fetchFromSource(q.replace(new StringBuilder().append("$").append(ProtocolKeys.address).toString(), escaped(addr)).replace(new StringBuilder().append("$").append(ProtocolKeys.status).toString(), Byte.toString(status)).replace("$AFTER",
			Long.toString(startAt.getTime())).replace("$BEFORE", Long.toString(endAt.getTime())),
			this.connection);
		// An empty result is returned as a new empty list rather than the list fetchFromSource
		// gave.
		if (rows.isEmpty()) { return new ArrayList(0); }
		return rows;
	}

	/**
	 * Returns all rows whose record name equals recordId exactly, oldest first; an empty result
	 * becomes a new empty list.
	 */
	@Override
	public final List getHistory(final String recordId)
	{
		final String q = selectKeyword + " * " + fromKeyword + " " + pageTableName + " " + whereKeyword +
			" " + ProtocolKeys.recordName + "= '$" + ProtocolKeys.recordName + "' order by " + ProtocolKeys.created + " asc";
		final List rows = AccountManager.fetchFromSource(q.replace(new StringBuilder().append("$").append(ProtocolKeys.recordName).toString(), escaped(recordId)), this.connection);
		if (rows.isEmpty()) { return new ArrayList(0); }
		return rows;
	}

	/**
	 * Counts rows with the given status whose record name matches address with LIKE, so "%" or "_"
	 * in the argument act as wildcards. Returns 0 if countRules throws.
	 */
	@Override
	public final int countByType(final String address, final byte status)
	{
		int num = 0;
		try
		{
			final String q = selectKeyword + " count(*) " + fromKeyword + " " + pageTableName + " " + whereKeyword +
				" " + ProtocolKeys.recordName + " LIKE '$" + ProtocolKeys.recordName + "'  and "
				+ ProtocolKeys.status + "= $" + ProtocolKeys.status;

			num = this.connection.countRules(q.replace(new StringBuilder().append("$").append(ProtocolKeys.recordName).toString(), escaped(address)).replace(new StringBuilder().append("$").append(ProtocolKeys.status).toString(), Byte.toString(status)));
		}
		catch (final Exception e)
		{
		}
		return num;
	}

	/**
	 * Counts rows for one status where the record name equals the address argument, and the
	 * address and folder columns match category and fileId with LIKE, as the replace chain below
	 * maps them. Returns 0 on any exception.
	 */
	@Override
	public final int countByTypeAndName(final String address, final String category, final String fileId, final byte status)
	{
		int num = 0;
		try
		{
			final String q = selectKeyword + " count(*) " + fromKeyword + " " + pageTableName + " " + whereKeyword +
				" " + ProtocolKeys.recordName + "= '$" + ProtocolKeys.recordName + "'  " + andKeyword + " " + ProtocolKeys.address + " LIKE '$" + ProtocolKeys.address +
				"' " + andKeyword + " " + ProtocolKeys.folder + " LIKE '$" + ProtocolKeys.folder + "' and " + ProtocolKeys.status + "= $" + ProtocolKeys.status;

			num = this.connection.countRules(
				q.replace(new StringBuilder().append("$").append(ProtocolKeys.recordName).toString(), escaped(address)).replace(new StringBuilder().append("$").append(ProtocolKeys.address).toString(), escaped(category)).replace(new StringBuilder().append("$").append(ProtocolKeys.folder).toString(), escaped(fileId)).replace(new StringBuilder().append("$").append(ProtocolKeys.status).toString(), Byte.toString(status))
				);
		}
		catch (final Exception e) {}
		return num;
	}

	/**
	 * Deletes every row whose record name equals address exactly.
	 */
	@Override
	public final void deleteHistory(final String address)
	{
		// A call for an address whose delete is still running returns at once; the finally block
		// frees the key even when the delete throws, so later calls are not blocked.
		if (inFlight.contains(address)) return;
		inFlight.add(address);

		try
		{
			final String q =
				deleteKeyword + " " + fromKeyword + " " + pageTableName + " " + whereKeyword + " "
				+ ProtocolKeys.recordName + "='" + escaped(address) + "'";
			this.connection.disconnect(q);
		}
		catch (final Exception e)
		{
		}
		finally
		{
			inFlight.remove(address);
		}
	}

	/**
	 * Deletes the rows whose record name equals address and whose fileId equals fileId, guarded by
	 * inFlight as deleteHistory is.
	 */
	@Override
	public final void updateHistoryStatus(final String address, final String fileId)
	{
		// The key joins the two strings, e.g. address "r1" and fileId "f2" give "r1f2".
		final String key = address + fileId;
		if (inFlight.contains(key)) return;
		inFlight.add(key);

		try
		{
			final String q =
				deleteKeyword + " " + fromKeyword + " " + pageTableName + " " + whereKeyword + " "
				+ ProtocolKeys.recordName + "='$" + ProtocolKeys.recordName + "' and "
				+ ProtocolKeys.fileId + "='$" + ProtocolKeys.fileId + "'";
			this.connection.disconnect(q.replace(new StringBuilder().append("$").append(ProtocolKeys.recordName).toString(), escaped(address)).replace(new StringBuilder().append("$").append(ProtocolKeys.fileId).toString(), escaped(fileId)));
		}
		catch (final Exception e)
		{
		}
		finally
		{
			inFlight.remove(key);
		}
	}

	/**
	 * Returns true when at least one row matches every pair in args, using keys as column names as
	 * given and values escaped and quoted. Example: {folder=x, status=1} yields "(folder='x' and
	 * status='1')" in map iteration order, and "limit 1" stops at the first hit. Keys and values
	 * must be Strings or the casts throw; an empty map gives "()".
	 */
	@Override
	public final boolean addSpaceRecordMap(final Map args)
	{
		final StringBuilder where = new StringBuilder();
		where.append("(");
		final Iterator it = args.keySet().iterator();
		while (it.hasNext())
		{
			final String k = (String) it.next();
			where.append(k).append("=").append("'").append(escaped((String) args.get(k))).append("'");
			if (it.hasNext()) where.append(" and ");
		}
		where.append(")");

		final List result = AccountManager.fetchFromSource(
			new StringBuilder().append("select * from ").append(pageTableName).append(" ").append(whereKeyword).append(" ").append(where.toString()).append(" limit 1").toString(),
			this.connection);
		if (result.isEmpty()) return false;
		return true;
	}

	/**
	 * Passes a value through AccountManager.escapeQuotes and returns it as a String for splicing
	 * between quotes.
	 */
	private static String escaped(final String value)
	{
		return String.valueOf(AccountManager.escapeQuotes(value));
	}
}
