package ru.renvorix.aegis.web.gfr;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Класс для контроля состояния клиентов.
 * Выполняется по таймеру. Помечает как отключенные гфр и мобильные устройства, от которых давно не было запросов
 *
 */
class WatchClientsTask extends TimerTask {

	/** ссылка на сервлет гфр */
	private GfrServlet gfrServlet;
	
	WatchClientsTask(GfrServlet gfrServlet) {
		this.gfrServlet = gfrServlet;
	}

	
	/**
	 * Checks clients once, then schedules the next check on a new Timer, so each run creates the
	 * run that follows it.
	 */
	@Override
	public void run() {
	    Date now = new Date();    
	    
	    // проверка, не пора ли считать, что гфр отключилось
	    seeForGfrs(now);
	    
	    // то же для мобильных, которые не имеют привязки к GFR
	    seeForMobiles(now);
	    
	    // пошлем таймер на следующую проверку
	    if (gfrServlet.getCurrentClientsTimer() != null) {
	    	// Cancels the stored timer, so no earlier pending check stays scheduled alongside the
	    	// new one.
	    	gfrServlet.getCurrentClientsTimer().cancel();
	    }
	    gfrServlet.setCurrentClientsTimer(new Timer());
	    // The period is a third of the timeout, with integer division: 30 s gives 10000 ms, and a
	    // timeout under 3 s gives 0 ms.
	    gfrServlet.getCurrentClientsTimer().schedule(new WatchClientsTask(gfrServlet), 1000 * (gfrServlet.getClientsTimeoutSeconds() / 3));				
		
	}
	
	
	// проверка, не пора ли считать, что гфр отключилось (т.е. переслать обновление ответственным на объекте)
    private void seeForGfrs(Date now) {
		for (GroupFR client : gfrServlet.getGfrMap().values()) {
			// A gfr with no mobile, or with an empty imei, is never marked disconnected here.
			if (client.getMobile() == null  ||  client.getMobile().getImei().isEmpty()) {
				continue;
			}
		    int diffInSeconds = (int) ((now.getTime() - client.getLastRequestTime().getTime()) / 1000L);
		    // The comparison is strict, so a gfr silent for exactly the timeout still counts as
		    // connected.
		    if (diffInSeconds > gfrServlet.getClientsTimeoutSeconds()) {
		    	// считаем, что гфр отключилось
		    	client.setState(GfrState.STATE_DISCONNECTED);
		    }
		}
    }

    // проверка, не пора ли считать, что мобильное устройство отключилось (т.е. переслать обновление ответственным на объекте)
    private void seeForMobiles(Date now) {
		for (Map.Entry<String, Mobile> mobileDeviceItem : gfrServlet.getMobilesMap().entrySet()) {
			Mobile mobile = mobileDeviceItem.getValue();
			// Mobiles that are keys of the mobile-gfr map are skipped and keep their current
			// state.
			boolean isMobileLinkedToGfr = gfrServlet.getMobileGfrMap().containsKey(mobile);
			if (isMobileLinkedToGfr) {
				continue;
			}
		    long diffInSeconds = (now.getTime() - mobileDeviceItem.getValue().getLastRequestTime().getTime()) / 1000L;
		    if (diffInSeconds > gfrServlet.getClientsTimeoutSeconds()) {
		    	// считаем, что мобильное отключилось
		    	mobileDeviceItem.getValue().setState(Mobile.MobileState.STATE_DISCONNECTED);
		    }
		}
	}

}
