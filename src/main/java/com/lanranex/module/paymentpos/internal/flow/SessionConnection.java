package com.lanranex.module.paymentpos.internal.flow;

import com.lanranex.module.paymentpos.internal.builder.EmvConfigLoader;
import com.lanranex.module.paymentpos.internal.builder.FilePager;
import com.lanranex.module.paymentpos.internal.builder.IdleScreen;
import com.lanranex.module.paymentpos.internal.config.DeviceChangeConfig;

import java.util.HashMap;

import kotlinx.datetime.LocalDateTime;

public final class SessionConnection extends DeviceChangeConfig {
   private LocalDateTime timestamp;
   private EmvConfigLoader emvConfig;
   private IdleScreen idleScreen;
   private FilePager filePager;

   /**
    * Only forwards the parameters so the device policy is resolved. The timestamp and the three
    * update objects (EMV configuration, idle screen and file pager) stay null until their setters run.
    */
   public SessionConnection(HashMap<String, String> parameters) {
      super(parameters);
   }

   public final LocalDateTime getTimestamp() {
      return this.timestamp;
   }

   /**
    * Setters store the given reference as is, with no copy and no null check. The same applies to
    * all four fields.
    */
   public final void setTimestamp(LocalDateTime value) {
      this.timestamp = value;
   }

   public final EmvConfigLoader getEmvConfig() {
      return this.emvConfig;
   }

   public final void setEmvConfig(EmvConfigLoader value) {
      this.emvConfig = value;
   }

   public final IdleScreen getIdleScreen() {
      return this.idleScreen;
   }

   public final void setIdleScreen(IdleScreen value) {
      this.idleScreen = value;
   }

   public final FilePager getFilePager() {
      return this.filePager;
   }

   public final void setFilePager(FilePager value) {
      this.filePager = value;
   }
}
