/*
 * Base persisted shell object that holds a named lambda expression, its printed text, a paused
 * flag and an output buffer size. Constructors check the name and expression, store the
 * expression's text form and then run initLambda, which pushes the stored output size into the
 * output buffer. Each setter passes its attribute key and new value to the inherited update
 * method, along with an UpdateAction whose update assigns the fields and whose notification fires
 * an attribute change carrying the old and new values.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.util.UpdateAction;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.dsji.util.UpdatesReported;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.codehaus.jackson.annotate.JsonProperty;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@IncludeInDocs
public abstract class LambdaAction<T extends LambdaAction>
        extends GroupShellObject<T>
implements UpdatesReported
{

  private static final long serialVersionUID = 234723761869619502L;

  /**
   * Attribute keys passed both to update and to the attribute-change notifications.
   */
  protected static final String LAMBDATEXT = "lambdatext";
  protected static final String OUTPUTSIZE   = "outputsize";
  protected static final String PAUSED   = "paused";

  /**
   * Transient, so neither Java serialization nor JPA stores it; created with a max size of 1,
   * which setOutputSize's update action changes to match outputsize.
   */
  private final transient LambdaOutput output = new LambdaOutput(1);
  /**
   * Not stored, unlike lambdatext, so after a reload this can be null while lambdatext still holds
   * the text.
   */
  protected transient LambdaExpr lambdaExpr = null;
  private String name = null;
  protected String lambdatext = null;
  protected boolean paused = false;
  /**
   * Must be one of 1, 5, 10, 25, 50, 75 or 100; setOutputSize enforces this.
   */
  private int outputsize = 50;

  @Hidden
  public LambdaAction(final DsjiSessionContext userContext) { super(userContext); }

  @Hidden
  public LambdaAction(final DsjiSessionContext userContext,
                      final String name,
                      final LambdaExpr lambdaExpr)
          throws StatementException {
    this(userContext, name, false, lambdaExpr);
  }

  @Hidden
  public LambdaAction(final DsjiSessionContext userContext,
                      final String name,
                      final boolean paused,
                      final LambdaExpr lambdaExpr)
          throws StatementException {
    super(userContext);
    // Null and empty names both fail here, before the expression is checked.
    if (Strings.isNullOrEmpty(name))
      throw new StatementException("%s requires a name.", this.getClass().getSimpleName());

    Utils.checkNotNull(lambdaExpr, "Lambda");
    this.name = name;
    this.paused = paused;
    this.lambdaExpr = lambdaExpr;
    // Printed at indent 0, the same form that getAction and setLambda produce.
    this.lambdatext = lambdaExpr.toIndentedString(0);
    // Runs last, so an override in a subclass sees the name, paused flag, expression and text
    // already set.
    this.initLambda();
  }

  /**
   * Copies the text, output size and paused flag straight into the fields without update or
   * notifications; the parsed lambdaExpr and the output buffer's max size stay as they were.
   */
  @Hidden
  public void updateLambdaValues(final LambdaAction newVals) {
    this.lambdatext = newVals.getActionLambdaText();
    this.outputsize = newVals.getOutputSize();
    this.paused = newVals.isPaused();
  }

  /**
   * Empty here; each update action calls it after assigning its field, so a subclass can override
   * it to react to PAUSED, LAMBDATEXT or OUTPUTSIZE.
   */
  @Hidden
  @Override
  public void fireNotificationUpdate(final String attribName) {
  }

  @JsonProperty
  public String getAction() {
    // Rebuilt from the parsed expression, not from lambdatext, and empty when no expression is
    // set, as after the one-argument constructor.
    final LambdaExpr action = this.getLambdaExpr();
    return (action != null) ? action.toIndentedString(0) : "";
  }

  protected String getActionLambdaText() { return this.lambdatext; }

  protected void initLambda() throws StatementException {
    // Reapplies the stored size, 50 by default, so the buffer created with size 1 is resized
    // through the validated setter.
    this.setOutputSize(this.outputsize);
  }

  @Override
  @JsonProperty
  public String getName() { return this.name; }

  @Hidden
  public LambdaExpr getLambdaExpr() { return this.lambdaExpr; }

  @JsonProperty
  public boolean isPaused() {
    return this.paused;
  }

  public LambdaOutput getOutput() { return this.output; }

  public int getOutputSize() { return this.outputsize; }

  public void pause() throws StatementException {
    this.setPaused(true);
  }

  public void resume() throws StatementException {
    this.setPaused(false);
  }

  public void setPaused(final boolean newPaused) throws StatementException {
    // Captured before update so the notification reports the value from before the change.
    final boolean orig = this.paused;
    this.update(PAUSED, newPaused, new UpdateAction() {
      public void update() {
        LambdaAction.this.paused = newPaused;
        fireNotificationUpdate(PAUSED);
      }

      public void notification() {
        fireAttributeChange(LambdaAction.this.getClass(),
                            PAUSED,
                            orig,
                            newPaused,
                            getAdminMXBean(),
                            getMXBean());
      }
    });
  }

  protected void setLambda(final LambdaExpr newLambdaExpr) throws StatementException {
    Utils.checkNotNull(newLambdaExpr, "Lambda");
    final String newText = newLambdaExpr.toIndentedString(0);
    final String orig = this.lambdatext;
    this.update(LAMBDATEXT, newText, new UpdateAction() {
      public void update() {
        LambdaAction.this.lambdaExpr = newLambdaExpr;
        LambdaAction.this.lambdatext = newText;
        fireNotificationUpdate(LAMBDATEXT);
      }

      public void notification() {
        fireAttributeChange(LambdaAction.this.getClass(),
                            LAMBDATEXT,
                            orig,
                            newText,
                            getAdminMXBean(),
                            getMXBean());
      }
    });
  }

  public void setOutputSize(final int newOutputSize) throws StatementException {
    // Only the seven listed sizes pass; for example, 30 throws before any state changes or any
    // notification fires.
    if (newOutputSize != 1 && newOutputSize != 5 && newOutputSize != 10 &&
        newOutputSize != 25 && newOutputSize != 50 && newOutputSize != 75 &&
        newOutputSize != 100)
      throw new StatementException("Valid size values: 1, 5, 10, 25, 50, 75, or 100");

    final int orig = this.outputsize;
    this.update(OUTPUTSIZE, newOutputSize, new UpdateAction() {
      public void update() {
        LambdaAction.this.outputsize = newOutputSize;
        // Keeps the buffer's limit in step with the stored size.
        LambdaAction.this.getOutput().setMaxSize(newOutputSize);
        fireNotificationUpdate(OUTPUTSIZE);
      }

      public void notification() {
        fireAttributeChange(LambdaAction.this.getClass(),
                            OUTPUTSIZE,
                            orig,
                            newOutputSize,
                            getAdminMXBean(),
                            getMXBean());
      }
    });
  }
}
