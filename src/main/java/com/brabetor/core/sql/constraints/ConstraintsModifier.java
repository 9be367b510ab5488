/*
 * Rewrites a constraint tree so that large IN lists are replaced. Integer, link, long and
 * long-link lists are written as rows into a temporary table and become an IN over a subquery on
 * that table, while string lists are split into smaller IN constraints. The constructor runs the
 * rewrite at once through Context.modify, which walks the tree with a new OptimVisitor per node
 * and recurses into AND and OR branches. One Context is shared by the whole walk and records each
 * session id it wrote, so the caller must use the rewritten constraint first and only then call
 * clear to delete those rows. If writing the temporary rows fails, the original IN constraint is
 * kept.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.InConstraintTmpIntType;
import com.brabetor.core.metamodel.metadescription.InConstraintTmpLongType;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.OperandVisitor;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an object that contains a modified version of a constraint.
 * It may contains optimized constraints like a In([[XXXX]],[[XXX]]) that will be replaced by a In([[XXX]], (SELECT val From tmpView WHERE session = [[XXX]]))
 *
 *
 * The state if this object contains resource (eg DB rows).
 * You should then call the method clear when you don't need this anymore
 */
public class ConstraintsModifier {
    /**
     * An IN list is rewritten only when it holds more than this many values, counted after
     * InConstraint dropped nulls and duplicates; a list of exactly 250 values stays inline.
     */
    public static final int IN_CONSTRAINT_THRESHOLD = 250;
    /**
     * Shared by every node of the rewritten tree; it holds the session ids that clear later
     * deletes.
     */
    private final Context context;
    private final Constraint modifiedConstraint;
    private static final Log log = LogFactory.getLog(ConstraintsModifier.class);

    public ConstraintsModifier(Constraint constraint, InConstraintOptimizer inConstraintOptimizer) {
        // The rewrite runs here, so temporary rows are already committed once the object exists;
        // modifiedConstraint is null when the given constraint is null.
        context = new Context(inConstraintOptimizer);
        this.modifiedConstraint = context.modify(constraint);
    }

    /**
     * Subqueries in the returned tree read rows that exist only until clear is called, so the
     * query must run before clearing.
     */
    public Constraint getModifiedConstraint() {
        return modifiedConstraint;
    }

    /**
     * Deletes the temporary rows written during construction; failures are logged, not thrown.
     */
    public void clear() {
        context.clear();
    }

    /**
     * Holds the connection source and the session ids written to each temporary table, one list
     * per table, so clear deletes each session from the table it was written to.
     */
    private static class Context {
        private final List<Long> sessionCreated = new ArrayList<Long>();
        private final List<Long> longSessionCreated = new ArrayList<Long>();
        private final InConstraintOptimizer optimizer;
        /**
         * Set as soon as a write to the matching table starts, even if that write later fails;
         * clear checks it before deleting from that table.
         */
        private boolean isInt = false;
        private boolean isLong = false;

        private Context(InConstraintOptimizer optimizer) {
            this.optimizer = optimizer;
        }

        // all column values will be the one of the column dependent to the session number

        SubQuery createTmpData(Collection<Object> values) {
            // Writes each value as one row of the int temporary table, all tagged with a new
            // session id, on a connection of its own, then commits and returns a subquery
            // selecting INT_VALUE for that session. Any failure, such as a value that is not an
            // Integer at the cast below, is logged, rolled back and answered with null.
            Db db = null;
            try {
                isInt = true;
                db = optimizer.getNewConnection();
                // The new id is both the session tag and the first row id, and rows take
                // consecutive ids from it: 300 values with session 1000 get ids 1000 to 1299. The
                // count passed is the number of rows the loop writes.
                Long session = db.getNextIdLong(InConstraintTmpIntType.INSTANCE, (long) values.size());
                UpdatableGenericAccessor<Long> keyAccessor = new UpdatableGenericAccessor<Long>();
                UpdatableGenericAccessor<Integer> valueAccessor = new UpdatableGenericAccessor<Integer>();
                BatchCreator batchCreator = db.getCreateBuilder(InConstraintTmpIntType.INSTANCE)
                        .insertWithAccessor(InConstraintTmpIntType.ID, keyAccessor)
                        .insertWithAccessor(InConstraintTmpIntType.INT_VALUE, valueAccessor)
                        .insert(InConstraintTmpIntType.SESSION_ID, session)
                        .getBatchCreator();

                long key = session;
                int i = 0;
                for (Object integer : values) {
                    keyAccessor.setValue(key++);
                    valueAccessor.setValue((Integer) integer);
                    batchCreator.create();
                    i++;
                    // Flushes every 200 rows so the pending batch stays bounded; with 450 values
                    // flushes happen after rows 200 and 400, and the final applyAll sends the last
                    // 50.
                    if (i % 200 == 0) {
                        batchCreator.applyAll();
                    }
                }

                batchCreator.applyAll();
                batchCreator.close();

                // The subquery filters on this session id only, so rows of other sessions in the
                // same table are not selected.
                SubQuery query = db.getQueryBuilder(InConstraintTmpIntType.INSTANCE, Constraints.equal(InConstraintTmpIntType.SESSION_ID, session))
                        .select(InConstraintTmpIntType.INT_VALUE).getSubQuery(false);

                // The subquery is built before the connection is committed and closed, so the rows
                // persist after this connection ends.
                db.commitAndClose();
                // Recorded only after the commit succeeded, so clear targets only sessions whose
                // rows were stored.
                sessionCreated.add(session);
                return query;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                if (db != null) {
                    try {
                        db.rollbackAndClose();
                    } catch (Exception x) {
                    }
                }
                // Null tells modifyIntConstraint to keep the original constraint.
                return null;
            }
        }

        // all column values will be the one of the column dependent to the session number
        SubQuery createTmpDataLong(Collection<Object> values) {
            // Same steps as createTmpData against the long temporary table, with Long values,
            // LONG_VALUE as the selected column and longSessionCreated as the record of sessions.
            Db db = null;
            try {
                isLong = true;
                db = optimizer.getNewConnection();
                Long session = db.getNextIdLong(InConstraintTmpLongType.INSTANCE, (long) values.size());
                UpdatableGenericAccessor<Long> keyAccessor = new UpdatableGenericAccessor<Long>();
                UpdatableGenericAccessor<Long> valueAccessor = new UpdatableGenericAccessor<Long>();
                BatchCreator batchCreator = db.getCreateBuilder(InConstraintTmpLongType.INSTANCE)
                        .insertWithAccessor(InConstraintTmpLongType.ID, keyAccessor)
                        .insertWithAccessor(InConstraintTmpLongType.LONG_VALUE, valueAccessor)
                        .insert(InConstraintTmpLongType.SESSION_ID, session)
                        .getBatchCreator();

                long key = session;
                int i = 0;
                for (Object integer : values) {
                    keyAccessor.setValue(key++);
                    valueAccessor.setValue((Long) integer);
                    batchCreator.create();
                    i++;
                    if (i % 200 == 0) {
                        batchCreator.applyAll();
                    }
                }

                batchCreator.applyAll();
                batchCreator.close();

                SubQuery query = db.getQueryBuilder(InConstraintTmpLongType.INSTANCE, Constraints.equal(InConstraintTmpLongType.SESSION_ID, session))
                        .select(InConstraintTmpLongType.LONG_VALUE).getSubQuery(false);

                db.commitAndClose();
                longSessionCreated.add(session);
                return query;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                if (db != null) {
                    try {
                        db.rollbackAndClose();
                    } catch (Exception x) {
                    }
                }
                return null;
            }
        }

        public void clear() {
            // Nothing was written, so no connection is opened.
            if (sessionCreated.isEmpty() && longSessionCreated.isEmpty()) {
                return;
            }

            Db db = null;
            try {

                // All deletes share one connection and one commit; if any fails, rollbackAndClose
                // undoes the deletes already issued in this call.
                db = optimizer.getNewConnection();
                // Each session id is deleted only from the table it was written to; the id ranges
                // of the two tables are separate, so a delete in the other table could hit unrelated rows.
                for (Long session : longSessionCreated) {
                    if (isLong) {
                        db.getDeleteBuilder(InConstraintTmpLongType.INSTANCE,
                                Constraints.equal(InConstraintTmpLongType.SESSION_ID, session))
                                .getDeleter().delete();
                    }
                }
                for (Long session : sessionCreated) {
                    if (isInt) {
                        db.getDeleteBuilder(InConstraintTmpIntType.INSTANCE,
                                Constraints.equal(InConstraintTmpIntType.SESSION_ID, session))
                                .getDeleter().delete();
                    }
                }
                db.commitAndClose();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                if (db != null) {
                    try {
                        db.rollbackAndClose();
                    } catch (Exception x) {
                    }
                }
            }
        }

        /**
         * Returning null for a null constraint lets AND and OR branches with a null argument pass
         * through. Each call uses a new visitor but this same Context, so nested branches add to
         * the same session lists.
         */
        public Constraint modify(Constraint constraint) {
            if (constraint == null) {
                return null;
            }
            OptimVisitor visitor = new OptimVisitor(this);
            constraint.visit(visitor);
            return visitor.out;
        }


    }

    /**
     * Visitor that leaves its result in out: most constraint kinds pass through unchanged, AND and
     * OR are rebuilt from their rewritten arguments, and IN lists may be replaced.
     */
    private static class OptimVisitor implements ConstraintVisitor {

        Constraint out;
        private final Context context;

        private OptimVisitor(Context context) {
            this.context = context;
        }

        public void visitOr(OrConstraint constraint) {
            // Both arguments are rewritten before recombining, so large IN lists are found at any
            // depth.
            out = Constraints.or(context.modify(constraint.getArg1()), context.modify(constraint.getArg2()));
        }

        public void visitAnd(AndConstraint constraint) {
            out = Constraints.and(context.modify(constraint.getArg1()), context.modify(constraint.getArg2()));
        }


        /**
         * Simply record the constraint
         * @param constraint
         */
        public void visitEqual(EqualConstraint constraint) {
            out = constraint;
        }

        /**
         * Simply record the constraint
         * @param constraint
         */
        public void visitGreaterThan(GreaterThanConstraint constraint) {
            out = constraint;
        }

        /**
         * Simply record the constraint
         * @param constraint
         */
        public void visitLesserThan(LesserThanConstraint constraint) {
            out = constraint;
        }

        public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint constraint) {
            out = constraint;
        }

        public void visitStrictlyLesserThan(StrictlyLesserThanConstraint constraint) {
            out = constraint;
        }

        /**
         * Simply record the constraint
         * @param constraint
         */
        public void visitIsNull(IsNullConstraint constraint) {
            out = constraint;
        }

        /**
         * Chooses by the first operand's field class and the deduplicated value count:
         * IntegerField or LinkField goes to the int table, LongField or LongLinkField to the long
         * table, StringField is split, and anything else, or 250 values or fewer, is kept.
         */
        public void visitIn(InConstraint constraint) {
            Field field = constraint.getOp1().getField();
            if ((field instanceof IntegerField || field instanceof LinkField) && constraint.getValues().size() > IN_CONSTRAINT_THRESHOLD) {
                modifyIntConstraint(constraint);
            } else if ((field instanceof LongField || field instanceof LongLinkField) && constraint.getValues().size() > IN_CONSTRAINT_THRESHOLD) {
                modifyLongConstraint(constraint);
            } else if (field instanceof StringField && constraint.getValues().size() > IN_CONSTRAINT_THRESHOLD) {
                modifyStringConstraint(constraint);
            } else {
                out = constraint;
            }
        }

        private void modifyIntConstraint(InConstraint constraint) {
            // A null subquery means writing failed, so the inline list is kept and the query still
            // works.
            SubQuery subQuery = context.createTmpData(constraint.getValues());
            if (subQuery == null) {
                out = constraint;
                return;
            }
            Field field = constraint.getOp1().getField();

            // The original operand's alias is carried over so the new constraint refers to the
            // same table alias; it stays null when the first operand is a value.
            AliasOperandVisitor aliasVisitor = new AliasOperandVisitor();
            constraint.getOp1().visit(aliasVisitor);
            String alias = aliasVisitor.getAlias();

            // NOT IN keeps its meaning because the subquery returns exactly the listed values.
            if (constraint.isInclude()) {
                out = Constraints.in(field, subQuery, alias);
            } else {
                out = Constraints.notIn(field, subQuery, alias);
            }
        }

        private void modifyLongConstraint(InConstraint constraint) {
            // Mirrors modifyIntConstraint using the long temporary table.
            SubQuery subQuery = context.createTmpDataLong(constraint.getValues());
            if (subQuery == null) {
                out = constraint;
                return;
            }
            Field field = constraint.getOp1().getField();

            AliasOperandVisitor aliasVisitor = new AliasOperandVisitor();
            constraint.getOp1().visit(aliasVisitor);
            String alias = aliasVisitor.getAlias();

            if (constraint.isInclude()) {
                out = Constraints.in(field, subQuery, alias);
            } else {
                out = Constraints.notIn(field, subQuery, alias);
            }
        }

        private void modifyStringConstraint(final InConstraint constraint) {
            // Split the values into blocks, combined with OR when including and AND when excluding
            final Constraint[] result = {Constraint.NULL_CONSTRAINT};

            final Field field = constraint.getOp1().getField();
            AliasOperandVisitor aliasVisitor = new AliasOperandVisitor();
            constraint.getOp1().visit(aliasVisitor);
            final String alias = aliasVisitor.getAlias();

            // iterByBlock gets a block size of 500; each block becomes a new InConstraint with the
            // same field, alias and include flag. These go straight into the result and are not
            // visited again, so no block is sent to a temporary table.
            CollectionUtils.iterByBlock(constraint.getValues(), 500, block -> {
                if (constraint.isInclude()) {
                    result[0] = Constraints.or(result[0], new InConstraint(field, alias, block, constraint.isInclude()));

                } else {
                    result[0] = Constraints.and(result[0], new InConstraint(field, alias, block, constraint.isInclude()));

                }
            });

            out = result[0];
        }

        public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
            out = inSubQueryConstraint;
        }

        public void visitNotEqual(NotEqualConstraint constraint) {
            out = constraint;
        }

        /**
         * Simply record the constraint
         * @param constraint
         */
        public void visitIsNotNull(IsNotNullConstraint constraint) {
            out = constraint;
        }

        public void visitLike(LikeConstraint likeConstraint) {
            out = likeConstraint;
        }

        public void visitNotLike(NotLikeConstraint notLikeConstraint) {
            out = notLikeConstraint;
        }

        /**
         * Reads the alias from a field operand; a value operand leaves it null.
         */
        private static class AliasOperandVisitor implements OperandVisitor {
            private String alias = null;

            @Override
            public void visitField(FieldOperand fieldOperand) {
                alias = fieldOperand.getAlias();
            }

            @Override
            public void visitValue(ValueOperand valueOperand) { }

            public String getAlias() {
                return alias;
            }
        }

    }
}
