package de.fenvino.jsf.util;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * A PhaseListener with empty callbacks, for subclasses that only need one of them.
 * It listens to RENDER_RESPONSE, where a view root is always present.
 */
public class PhaseListenerAdapter implements PhaseListener {

	public void beforePhase(PhaseEvent event) {
	}

	public void afterPhase(PhaseEvent event) {
	}

	public PhaseId getPhaseId() {
		return PhaseId.RENDER_RESPONSE;
	}
}
