/*
 * Exercises sharded writes and reads on the instance group named "instancegroup3" against the
 * table sf_simpletable. main passes a new TestTx1 to a Harness; inside the anonymous subclass's
 * initializer the Harness is given a session listener, runs execute(5) and is closed. init deletes
 * every record in the table. action then submits 99 single-insert transactions for one client and
 * waits for all of them. It then runs one parallel query for that client's rows and logs each
 * instance's row count. A predicate routes each insert to one instance by int1 mod 3.
 */
package com.melrotia.dbms.shard.test;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.shard.client.Action;
import com.melrotia.dbms.shard.client.CollectorFactory;
import com.melrotia.dbms.shard.client.ExecutionPattern;
import com.melrotia.dbms.shard.client.InstancePredicate;
import com.melrotia.dbms.shard.client.ObjectListCollector;
import com.melrotia.dbms.shard.client.Query;
import com.melrotia.dbms.shard.client.QueryResults;
import com.melrotia.dbms.shard.client.QueryResultsAdapter;
import com.melrotia.dbms.shard.client.QueryStrategy;
import com.melrotia.dbms.shard.client.ResultsCollector;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.client.TransactionResults;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.common.InstanceGroups;
import com.melrotia.dbms.shard.harness.BasicTest;
import com.melrotia.dbms.shard.harness.Harness;
import com.melrotia.dbms.shard.harness.TestSupport;
import com.melrotia.dbms.shard.harness.Testable;
import com.melrotia.dbms.shard.msgs.InstanceQueryResults;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.dbms.shard.msgs.LoggerMessage;
import com.melrotia.dbms.shard.msgs.ResultsLogger;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class TestTx1
        extends BasicTest
        implements Testable, Serializable {
  private static final long serialVersionUID = -7885944962666616166L;

  public static void main(final String[] args)
          throws SQLException, IOException, InterruptedException {

    // The logger must be set before the Harness is built, because the harness starts executing
    // from its own initializer.
    LoggerMessage.setLogger(getLogger());
    new Harness(getUrl(), new TestTx1(), getLogger(), isLogScoreboard()) {
      {
        setSessionListener(TestSupport.getDefaultSessionListener(BasicTest.isLogScoreboard()));
        execute(5);
        close();
      }
    };
  }

  public void init(final Session session)
          throws InterruptedException {

    final InstanceGroups groups = session.getInstanceGroups();
    // The group is looked up by name, so init and action act on the same group of instances.
    final InstanceGroup group = groups.get("instancegroup3");

    TestSupport.deleteAllRecords(session, group, "sf_simpletable");
  }

  public void action(final Session session, final String clientName)
          throws InterruptedException {

    final InstanceGroups groups = session.getInstanceGroups();
    final InstanceGroup group = groups.get("instancegroup3");

    final List<TransactionResults> resultList = Lists.newArrayList();
    // All 99 transactions are submitted before any is awaited, so they can be in flight at once;
    // the results are kept so each can be awaited afterwards.
    for (int i = 1; i <= 99; i++)
      resultList.add(writeRecords(session, group, clientName, i));

    // The query below is issued only after every write transaction has responded.
    for (TransactionResults results : resultList)
      results.waitForResponse();

    // Issue query
    final QueryResults queryResults = fetchRecords(session, group, clientName);

    queryResults.waitForResponse();

    for (final InstanceQueryResults results : queryResults.getInstanceResults().values()) {
      // The query used ObjectListCollector<Integer> for each instance, so each instance's result
      // is read as a list here.
      final List<Integer> vals = (List<Integer>) results.getInstanceResults();
      getLogger().info("*** Thread " + clientName
                       + " got back results for instance: " + results.getInstance()
                       + " with query size: " + vals.size()
                       + " in " + results.getElapsedTime() + "ms");
    }
  }

  /**
   * Builds one SimpleTable row and a transaction that inserts it, and returns the pending results
   * without waiting on them.
   */
  private TransactionResults writeRecords(final Session session,
                                          final InstanceGroup group,
                                          final String clientName,
                                          final int val)
          throws InterruptedException {

    // Add a record
    final SimpleTable obj = new SimpleTable();
    obj.text1 = clientName;
    // text1 ties the row to its client so fetchRecords can filter on it. text2 holds the insert
    // time as a timestamp string.
    obj.text2 = new Timestamp(System.currentTimeMillis()).toString();
    obj.int1 = val;
    // For example, val 7 gives int1 7 and int2 70.
    obj.int2 = val * 10;

    final TransactionStrategy strategy = new TransactionStrategy() {
      private static final long serialVersionUID = 7853040402208293590L;

      {
        addInstanceGroup(group);
        addTransactionResultsListener(TestSupport.getDefaultTransactionResultsAdapter());
        setExecutionPattern(ExecutionPattern.Parallel);
        setExecutionContext(new SimpleExecutionContext(false));
        setInstancePredicate(new InstancePredicate() {
          private static final long serialVersionUID = 5484287825429811464L;

          // The predicate reads obj.int1, which the enclosing method captured. For val 7, 7 % 3 is
          // 1, so only instance2 accepts the row. Any instance id other than the three listed
          // rejects every row.
          public boolean apply(final Instance instance) {
            if (instance.getInstanceId().equals("instance1"))
              return (obj.int1 % 3) == 0;
            else if (instance.getInstanceId().equals("instance2"))
              return (obj.int1 % 3) == 1;
            else if (instance.getInstanceId().equals("instance3"))
              return (obj.int1 % 3) == 2;
            else
              return false;
          }
        });
      }
    };

    final Transaction tx = new Transaction("Test Tx") {
      private static final long serialVersionUID = -1480745470667428083L;

      {
        addAction(new Action("Action: " + val) {
          private static final long serialVersionUID = 2707574323912358891L;

          public void execute(final Instance instance,
                              final com.melrotia.dbms.session.Session session,
                              final InstanceTransactionResults results)
                  throws SQLException {

            // The int returned by insert and obj.pkey are both logged, so the two values can be
            // compared in the deferred log output.
            final int newpkey = session.insert(obj, true);
            results.getLogger().info(ResultsLogger.LoggingType.Deferred,
                                     "New pkey = " + newpkey + " and " + obj.pkey);
          }
        });
      }
    };

    // Returns at once with a TransactionResults that the caller waits on.
    return session.execute(strategy, tx);
  }

  /**
   * Queries every instance in the group in parallel for rows whose text1 equals clientName. It
   * returns without waiting, so the caller must call waitForResponse before reading the results.
   */
  public static QueryResults fetchRecords(final Session session,
                                          final InstanceGroup group,
                                          final String clientName)
          throws InterruptedException {

    final CollectorFactory simpleCollector = new CollectorFactory() {
      private static final long serialVersionUID = 1232582866442365246L;

      // Each instance gets its own new collector, so results from different instances are never
      // merged into one list.
      public ResultsCollector newResultSetCollector(final Instance instance) {
        return new ObjectListCollector<Integer>();
      }
    };

    final Query query = new Query(session, SimpleTable.class);

    final QueryStrategy strategy = new QueryStrategy() {
      private static final long serialVersionUID = 7109042669542624750L;

      {
        addInstanceGroup(group);
        setExecutionPattern(ExecutionPattern.Parallel);
        setExecutionContext(new SimpleExecutionContext(false));
        addQueryResultListener(new QueryResultsAdapter() {
          private static final long serialVersionUID = -8136146824050636873L;
          // The listener counts how many instances have reported results, and onQueryCompletion
          // logs that count.
          private volatile int queryCount = 0;

          public void onInstanceQueryResults(final InstanceQueryResults results) {
            final List<Integer> vals = (List<Integer>) results.getInstanceResults();
            BasicTest.getLogger().info("Thread " + clientName
                                       + " got back results for instance: " + results.getInstance()
                                       + " with query size: " + vals.size()
                                       + " in " + results.getElapsedTime() + "ms");
            this.queryCount++;
          }

          public void onInstanceException(final com.melrotia.dbms.shard.common.Instance instance,
                                          final Throwable throwable) {
            BasicTest.getLogger().info("Transaction had exception: " + throwable);
          }

          public void onQueryCompletion() {
            BasicTest.getLogger().info("** Query complete for " + clientName + "with query count: " + this.queryCount);
          }
        });
      }
    };

    // The single ? in the SQL is bound from the one WhereArg holding clientName.
    return query.execute(strategy, simpleCollector,
                         "SELECT * FROM sf_simpletable WHERE text1 = ?", new WhereArg(clientName));
  }
}
