/*
 * Tests that PortletLifecycle forwards phase events to listeners registered through its static
 * addPortletLifecycleListener. A listener gets an event only for its own phase id, or for every
 * phase when its id is ANY_PHASE. Listeners belong to the session of the request in which they
 * were added. Recorder appends "<own phase> before|after <event phase>" to calls, so one expected
 * string checks both order and matching.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertEquals;

import de.fenvino.jsf.FacesSupport;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class PortletLifecycleTest {

  /**
   * Shared by every Recorder; cleared between the two parts of the test.
   */
  private final List calls = new ArrayList();

  private class Recorder extends PhaseListenerAdapter {
    private final PhaseId phaseId;

    Recorder(PhaseId phaseId) {
      this.phaseId = phaseId;
    }

    public void beforePhase(PhaseEvent event) {
      calls.add(phaseId + " before " + event.getPhaseId());
    }

    public void afterPhase(PhaseEvent event) {
      calls.add(phaseId + " after " + event.getPhaseId());
    }

    public PhaseId getPhaseId() {
      return phaseId;
    }
  }

  @After
  public void release() {
    FacesSupport.release();
  }

  /**
   * A fresh PortletLifecycle for each phase, so the test expects registered listeners to outlive
   * any single instance.
   */
  private void run(FacesContext faces, PhaseId phaseId) {
    PortletLifecycle lifecycle = new PortletLifecycle();
    lifecycle.beforePhase(new PhaseEvent(faces, phaseId, FacesSupport.lifecycle()));
    lifecycle.afterPhase(new PhaseEvent(faces, phaseId, FacesSupport.lifecycle()));
  }

  @Test
  public void callsAddedListenersForTheirPhaseInTheirSessionOnly() throws Exception {
    FacesContext faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    PortletLifecycle.addPortletLifecycleListener(new Recorder(PhaseId.RENDER_RESPONSE));
    PortletLifecycle.addPortletLifecycleListener(new Recorder(PhaseId.ANY_PHASE));
    run(faces, PhaseId.RESTORE_VIEW);
    run(faces, PhaseId.RENDER_RESPONSE);
    // Within a phase, listeners run in the order they were added; the RENDER_RESPONSE recorder is
    // skipped for Restore View. Texts such as RESTORE_VIEW(1) come from PhaseId.toString().
    assertEquals("[ANY_PHASE(0) before RESTORE_VIEW(1), ANY_PHASE(0) after RESTORE_VIEW(1), "
        + "RENDER_RESPONSE(6) before RENDER_RESPONSE(6), ANY_PHASE(0) before RENDER_RESPONSE(6), "
        + "RENDER_RESPONSE(6) after RENDER_RESPONSE(6), ANY_PHASE(0) after RENDER_RESPONSE(6)]", calls.toString());
    calls.clear();
    // A new mock request brings its own portlet session, so listeners added under the first
    // session must not be called.
    run(FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse()), PhaseId.RENDER_RESPONSE);
    assertEquals(0, calls.size());
  }
}
