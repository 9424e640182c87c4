package com.garbedex.joikushare.webservice;

/**
 * Runs the server off the main thread.
 */
class ServiceStartTask implements Runnable
{
  final JoikushareWebService service;

  ServiceStartTask(JoikushareWebService s)
  {
      service = s;
  }
  
  @Override
  public void run()
  {  
      // Runs the server; any failure is reported to the
      // registered clients and the service is stopped.
      try{
          service.runServer();
      }catch (Exception ex)
      {   
          // Clients get only the generic error code; the exception itself is not sent.
          service.broadcastError(ex);
          service.stopSelf();
      }
  }
}
